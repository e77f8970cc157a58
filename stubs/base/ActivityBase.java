// Stand-in name for androidx.activity.ComponentActivity, MainActivity's super class.
package base;

import androidx.activity.ComponentActivity;

public class ActivityBase extends ComponentActivity {
}
