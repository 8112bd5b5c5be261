// Stand-in for the permission helper library, which no registry serves here.
package com.gun0912.tedpermission;

public interface PermissionListener {
    void onPermissionGranted();
}
