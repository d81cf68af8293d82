/*
 * Lists four kinds of destination point of interest, each printing as its capitalised name, and
 * converts them to and from strings. getEnumFromString parses a loose, case-insensitive name, and
 * getUrlTypeString gives the lowercase plural form of a constant.
 */
package com.bradalor.inspiration.model.V2.wiki;

public enum DestinationPOIType {
    Attraction {
        @Override
        public String toString() {
            return "Attraction";
        }
    },
    Restaurant {
        @Override
        public String toString() {
            return "Restaurant";
        }
    },

    Activity {
        @Override
        public String toString() {
            return "Activity";
        }
    },

    Hotel {
        @Override
        public String toString() {
            return "Hotel";
        }
    };

    public static DestinationPOIType getDefaultType(){
        return Attraction;
    }

    public static DestinationPOIType getEnumFromString(String name) {
        // Null or empty input falls back to Attraction rather than failing.
        if (name == null || name.length() == 0) return getDefaultType();
        // Lowercasing makes matching case-insensitive: "Restaurants" becomes "restaurants" and
        // maps to Restaurant.
        String lcName = name.toLowerCase();

        DestinationPOIType type;
        if ("attraction".equals(lcName) || "attractions".equals(lcName)) {
            type = Attraction;
        } else if ("restaurant".equals(lcName) || "restaurants".equals(lcName)) {
            type = Restaurant;
        } else if ("activity".equals(lcName) || "activites".equals(lcName) || "activities".equals(lcName)) {
            type = Activity;
        } else{
            type = Hotel;
        }

        return type;
    }

    public static String getUrlTypeString(DestinationPOIType type){
        // The empty default is only returned if no case matches, and each of the four constants
        // has a case; a null type throws NullPointerException at the switch.
        String urlType = "";
        switch (type){
            case Attraction:
                urlType = "attractions";
                break;
            case Restaurant:
                urlType = "restaurants";
                break;
            case Activity:
                urlType = "activities";
                break;
            case Hotel:
                urlType = "hotels";
                break;
        }
        return urlType;
    }
}
