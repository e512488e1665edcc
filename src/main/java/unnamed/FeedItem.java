package unnamed;

/**
 * One song (a YouTube video) in a list. nextPageToken is the token of the page after the one the
 * item came from.
 */
public class FeedItem {
    public String videoId;
    public String title;
    public String description;
    public String thumbnailUrl;
    public String duration;
    public String viewCount;
    public String likeCount;
    public String extraInfo;
    public String nextPageToken;
}
