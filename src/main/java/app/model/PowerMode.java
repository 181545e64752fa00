package app.model;

import java.io.Serializable;

/**
 * Serializable record whose fields are all public and also exposed through getters and setters, so
 * either path changes the same value. String fields stay null until set, and userId starts at 0.
 */
public class PowerMode implements Serializable {

    public int userId;
    /**
     * locked has no accessor and is read and written directly. It starts false.
     */
    public boolean locked = false;
    public String appName, versionName, label, hash, description, path, installer, source, category;
    public boolean system;

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public boolean isSystem() {
        return system;
    }

    public String getLabel() {
        return label;
    }

    public int getUserId() {
        return userId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAppName() {
        return appName;
    }

    public String getHash() {
        return hash;
    }

    public String getInstaller() {
        return installer;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
