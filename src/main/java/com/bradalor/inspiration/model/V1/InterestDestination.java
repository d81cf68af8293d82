package com.bradalor.inspiration.model.V1;

/**
 * Entry of the china, world and category lists of InterestModel. No caller reads a member of it.
 */
public class InterestDestination {
}
