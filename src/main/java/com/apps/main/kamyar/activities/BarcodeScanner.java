package com.apps.main.kamyar.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.apps.main.kamyar.app.AppController;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScanner extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scanner;

    @Override
    public void handleResult(Result rawResult) {
        //code scanned
        Log.v("vbn", rawResult.getText());
        Log.v("vbn", rawResult.getBarcodeFormat().toString());
        // The result goes to a shared static field, not an activity result, so the caller has to
        // read AppController.pendingMessage when it resumes.
        AppController.pendingMessage=rawResult.getText();
        finish();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scanner = new ZXingScannerView(this);
        setContentView(scanner);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the start in onResume so the scanner is stopped whenever the activity is not
        // in front.
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the scanner starts.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }
}
