package com.jalralin.instashot;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The editor's screens' base.
 */
public class BaseActivity extends AppCompatActivity {
}
