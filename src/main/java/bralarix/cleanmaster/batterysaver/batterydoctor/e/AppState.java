package bralarix.cleanmaster.batterysaver.batterydoctor.e;

/**
 * Process-wide state: powerOptimized is set once the power optimizer has run.
 */
public class AppState {
    /**
     * Static, so it is false again whenever the process starts.
     */
    public static boolean powerOptimized;
}
