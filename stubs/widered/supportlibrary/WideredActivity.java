package widered.supportlibrary;

import android.support.v7.app.AppCompatActivity;

import widered.PermissionUtil.PermissionUtils;

/**
 * Replacement for the widered utility library (not served): the base activity of the app's
 * screens. It hands permission results to PermissionUtils.
 */
public class WideredActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }
}
