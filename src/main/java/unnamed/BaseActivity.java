package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the list screens. */
public class BaseActivity extends AppCompatActivity {
}
