/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the view injection that
 * the app's activities call, done by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

    /** Sets the @ContentView layout, fills the @ViewInject fields and wires the @OnClick methods. */
    public static void inject(final Activity activity) {
        Class<?> type = activity.getClass();
        ContentView content = type.getAnnotation(ContentView.class);
        if (content != null) {
            activity.setContentView(content.value());
        }
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            View view = inject == null ? null : activity.findViewById(inject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick click = method.getAnnotation(OnClick.class);
            if (click == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : click.value()) {
                View view = activity.findViewById(id);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
                            } catch (Exception e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
