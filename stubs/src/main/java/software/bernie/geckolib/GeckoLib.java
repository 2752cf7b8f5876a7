// Stand-in for GeckoLib's GeckoLib: the library entry point.
package software.bernie.geckolib;

public class GeckoLib {
    private static boolean initialized;

    private GeckoLib() {
    }

    public static synchronized void initialize() {
        initialized = true;
    }
}
