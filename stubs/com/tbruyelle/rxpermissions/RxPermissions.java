// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions.RxPermissions) on RxJava 1: request emits one
// Boolean, true when every permission is granted. When one is not granted yet, the user is asked as the real
// one asks: its invisible ShadowActivity requests the permissions from the platform, and the user's answer
// (the permission result that activity receives) is what request emits.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    /** The requests still waiting for the user's answer, by the id their ShadowActivity carries. */
    private static final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<Integer, PublishSubject<Boolean>>();
    private static int lastId;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public Observable<Boolean> request(String... permissions) {
        if (allGranted(permissions)) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> answer = PublishSubject.create();
        int id = ++lastId;
        pending.put(id, answer);
        Intent intent = new Intent(context, ShadowActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return answer;
    }

    /** The user's answer, handed on by ShadowActivity. */
    static void onRequestPermissionsResult(int id, int[] grantResults) {
        PublishSubject<Boolean> answer = pending.remove(id);
        if (answer == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        answer.onNext(granted);
        answer.onCompleted();
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
