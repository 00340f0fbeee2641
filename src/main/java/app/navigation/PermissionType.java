package app.navigation;

/**
 * The list of permissions the app can use.
 */
public enum PermissionType {
    CAMERA,
    CONTACTS,
    LOCATION,
    PHONE,
    STORAGE,
    NOTIFICATIONS,
    /**
     * A combined request, separate from CAMERA and STORAGE.
     */
    CAMERA_AND_STORAGE
}
