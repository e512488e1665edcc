package unnamed;

/** Remote ad settings: the value under the key, or defValue when there is none. */
public interface RemoteConfig {
    <T> T get(String key, T defValue);
}
