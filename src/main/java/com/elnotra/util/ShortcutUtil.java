/*
 * Adds and removes smart-scene shortcuts through the system ShortcutManager. Both methods build
 * the shortcut id as ID_PREFIX plus the scene id, so deleting scene 5 reaches the shortcut
 * "smart_scene_5" that creating it made.
 */
package com.elnotra.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.ixtetro.icontrol.WelcomeActivity;

import java.util.Collections;

/**
 * Home-screen shortcuts of smart scenes (dynamic shortcuts). A shortcut opens the app with the
 * scene's id in EXTRA_SCENE_ID.
 */
public class ShortcutUtil {

    public static final String EXTRA_SCENE_ID = "intent_params_smart_scene_id";

    private static final String ID_PREFIX = "smart_scene_";

    public static void createShortcut(Context context, String name, int iconRes, int sceneId) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // When the device offers no shortcut service, nothing is added and no error is raised.
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_SCENE_ID, sceneId);
        // An empty or null name is replaced by the scene id as the label, so scene 7 shows "7".
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, ID_PREFIX + sceneId)
                .setShortLabel(name == null || name.length() == 0 ? String.valueOf(sceneId) : name)
                .setIcon(Icon.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        manager.addDynamicShortcuts(Collections.singletonList(shortcut));
    }

    /**
     * The name only labels the disabled pinned copy that some launchers keep.
     */
    public static void deleteShortcut(Context context, String name, int sceneId) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        // Removal takes the shortcut out of the launcher's dynamic list. Disabling the same id
        // then covers a copy the user pinned, which removal alone leaves in place.
        manager.removeDynamicShortcuts(Collections.singletonList(ID_PREFIX + sceneId));
        manager.disableShortcuts(Collections.singletonList(ID_PREFIX + sceneId), name);
    }
}
