package unnamed;

/**
 * The ad views' ids as MadBannerHelper names them: the same ids as ResourceIds.id.
 */
public final class MadResources {
    public static final class id extends ResourceIds.id {
    }
}
