// Stand-in for RxPermissions (not the real library): asks Android for runtime permissions and
// emits one Permission per name. Names already granted are emitted at once; the rest are asked
// for through a headless fragment added for the request, which emits the framework's answer from
// onRequestPermissionsResult and removes itself. Call requestEach on the main thread.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Context context;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.requireContext();
        fragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    missing.add(name);
                }
            }
            // With no names, or all of them already granted, this completes at once; the real
            // RxPermissions throws IllegalArgumentException when requestEach is given no
            // permission.
            if (missing.isEmpty()) {
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            fragmentManager.beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        });
    }

    /** Headless fragment that carries one request to the framework and back. */
    public static class RequestFragment extends Fragment {
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // A fragment restored by the framework has lost its request, so it only removes itself.
            if (emitter != null) {
                for (int i = 0; i < names.length; i++) {
                    emitter.onNext(new Permission(names[i], results[i] == PackageManager.PERMISSION_GRANTED,
                            shouldShowRequestPermissionRationale(names[i])));
                }
                emitter.onComplete();
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
