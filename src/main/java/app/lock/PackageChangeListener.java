/*
 * Callback that takes the name of a changed package.
 */
package app.lock;

public interface PackageChangeListener {
    void onPackageChanged(String packageName);
}
