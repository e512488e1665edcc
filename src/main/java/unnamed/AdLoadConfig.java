package unnamed;

import java.util.List;

/**
 * Common config for ad loaders.
 */
public class AdLoadConfig {
    /**
     * The Builder is held by reference, so later changes to it are seen by this config.
     */
    private final Builder config;

    AdLoadConfig(Builder configBuilder) {
        config = configBuilder;
    }

    public AdCallback getAdListener() {
        return config.getListener();
    }

    public AdStyle getStyle() {
        return config.getStyle();
    }

    public boolean excludes(AdNetwork network) {
        try {
            List<AdNetwork> excluded = config.getExcludedNetworks();
            // If none are set or anything throws, no network is excluded. Builder has no
            // setter for excludedNetworks, so it stays null unless assigned within the package.
            return excluded != null && excluded.contains(network);
        } catch (Throwable e) {
            return false;
        }
    }

    public static class Builder {
        List<AdNetwork> excludedNetworks;
        AdStyle style;
        AdCallback listener;

        public Builder withListener(AdCallback v) {
            listener = v;
            return this;
        }

        public Builder withStyle(AdStyle v) {
            style = v;
            return this;
        }

        private List<AdNetwork> getExcludedNetworks() {
            return excludedNetworks;
        }

        private AdCallback getListener() {
            return listener;
        }

        private AdStyle getStyle() {
            return style;
        }

        public AdLoadConfig build() {
            return new AdLoadConfig(this);
        }
    }
}
