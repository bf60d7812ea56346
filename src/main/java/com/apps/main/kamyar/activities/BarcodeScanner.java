package com.apps.main.kamyar.activities;

import a.a.a.b.a_2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apps.main.kamyar.app.AppController;
import com.b.b.n;

public class BarcodeScanner extends Activity implements a_2.a_3 {
    private a_2 scanner;

    @Override
    public void a(n rawResult) {
        //code scanned
        Log.v("vbn", rawResult.a());
        Log.v("vbn", rawResult.d().toString());
        // The result goes to a shared static field, not an activity result, so the caller has to
        // read AppController.scannedCode when it resumes.
        AppController.scannedCode=rawResult.a();
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scanner = new a_2(this);
        setContentView(scanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the start in onResume so the scanner is stopped whenever the activity is not
        // in front.
        scanner.b();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the scanner starts.
        scanner.setResultHandler(this);
        scanner.a();
    }
}
