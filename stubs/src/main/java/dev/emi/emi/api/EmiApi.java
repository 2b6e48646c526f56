// Stand-in for EMI's EmiApi: the text of EMI's search field and whether it has focus.
package dev.emi.emi.api;

public final class EmiApi {
    private static String searchText = "";
    private static boolean searchFocused;

    private EmiApi() {}

    public static String getSearchText() { return searchText; }

    public static void setSearchText(String text) { searchText = text; }

    public static boolean isSearchFocused() { return searchFocused; }

    /** The user clicks into (true) or out of (false) EMI's search field. */
    public static void focusSearch(boolean focused) { searchFocused = focused; }
}
