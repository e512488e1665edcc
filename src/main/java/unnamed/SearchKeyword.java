package unnamed;

/**
 * One entry of the tab list: the tab's title, the keyword (or playlist id) it shows and its type.
 * A negative type marks an unchecked tab.
 */
public class SearchKeyword {
    public String title;
    public String keyword;
    public int type;
}
