package unnamed;

/**
 * Count and time of the latest update for one kind of event. A zero timestamp means no record from
 * today was restored or updated.
 */
final class TrackRecord {

    int count;

    // timestamp(timeMillis) of latest track
    long timestamp;
}
