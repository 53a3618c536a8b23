package to.pho.visagelab;

import android.app.Activity;
import android.os.Bundle;

import to.pho.visagelab_pro.R;

/**
 * About the app, opened by the home screen's info button.
 */
public class Info extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
    }
}
