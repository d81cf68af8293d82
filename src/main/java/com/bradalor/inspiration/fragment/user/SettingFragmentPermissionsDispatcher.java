/*
 * Puts SettingFragment.getWriteStoragePermission behind the storage write permission.
 * getWriteStoragePermissionWithCheck runs it at once if the permission is held, or otherwise
 * requests it with code 0. onRequestPermissionsResult runs it later, and only for code 0 when the
 * results show a grant.
 */
package com.bradalor.inspiration.fragment.user;

import permissions.dispatcher.PermissionUtils;

final class SettingFragmentPermissionsDispatcher {
  private SettingFragmentPermissionsDispatcher() {
  }

  private static final int REQUEST_GETWRITESTORAGEPERMISSION = 0;

  private static final String[] PERMISSION_GETWRITESTORAGEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  static void getWriteStoragePermissionWithCheck(SettingFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETWRITESTORAGEPERMISSION)) {
      target.getWriteStoragePermission();
    } else {
      target.requestPermissions(PERMISSION_GETWRITESTORAGEPERMISSION, REQUEST_GETWRITESTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(SettingFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETWRITESTORAGEPERMISSION:
      // Below target SDK 23 a grant can be reported while the permission is still missing, so that
      // case is rejected before grantResults is checked.
      if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETWRITESTORAGEPERMISSION)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.getWriteStoragePermission();
        }
      break;
      default:
      break;
    }
  }
}
