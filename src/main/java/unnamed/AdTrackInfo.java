/*
 * Pairs two TrackRecord counters for one ad unit, one for impressions and one for clicks. The
 * getters and toString expose only the counts, never the timestamps.
 */
package unnamed;

public final class AdTrackInfo {

    final TrackRecord impressions;

    final TrackRecord clicks;

    public AdTrackInfo() {
        impressions = new TrackRecord();
        clicks = new TrackRecord();
    }

    @Override
    public String toString() {
        return "AdTrackInfo (Impressions: " + impressions.count + ", click: " + clicks.count + "). ";
    }

    public int getImpressions() {
        return impressions.count;
    }

    public int getClicks() {
        return clicks.count;
    }
}
