/*
 * Callback the tips overlay invokes when its close button is clicked.
 */
package com.bradalor.inspiration.view.tipsview;

public interface ShowTipsViewInterface {
    public void gotItClicked();
}
