/*
 * Enumerates tracked app events, each paired with a fixed token string that getValue returns for
 * reporting.
 */
package com.fendenia.marionnaudfrance.utils;

public enum AnalyticsEvent {

    Registration_Loyalty("ntujdk"),
    Registration_NonLoyalty("v4llr7"),
    Login("10ne60"),
    Request_Loyalty("swp6u2"),
    Search_Product("dw90sy"),
    View_Listing("wmw3vz"),
    View_Product("4h7eq4"),
    Add_to_Whishlist("3ymslf"),
    Add_to_Basket("tatjdl"),
    First_Sale("7o4fnn"),
    Sale("jjbvri"),
    Make_Booking("rsp7ly"),
    Repeat_Booking("dswvj6"),
    Cancel_Booking("2chbhf");

    /**
     * The token is passed at construction and stays fixed for each event.
     */
    private final String value;

    AnalyticsEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
