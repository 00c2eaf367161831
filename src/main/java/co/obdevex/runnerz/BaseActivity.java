/*
 * Base activity whose one addition, setActionBarTitle, sets the title on whatever support action
 * bar the subclass has installed.
 */
package co.obdevex.runnerz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
