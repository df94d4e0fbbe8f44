/*
 * Holds a Bundle, a MenuMessage built on it and a copy of a menu state. getSettings creates the
 * MenuMessage on first use. setSettings replaces the held bundle with the settings' own bundle,
 * keeping the two in step.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.os.Bundle;

import au.com.ralmefen.pfodAppBase.menu.Menu2;
import au.com.ralmefen.pfodAppBase.menu.MenuMessage;

public class SettingsHolder {
    private MenuMessage settings;
    private Menu2 menuState;

    private Bundle bundle;

    public SettingsHolder(Bundle bundle) {
        this.bundle = bundle;
    }
    
    /**
     * lazy create settings pointing to the bundle
     */
    public MenuMessage  getSettings() {
        if (settings == null) {
            settings = new MenuMessage(getBundle(), ".");
            setSettings(settings);
        }
        return settings;
    }

    public void setSettings(MenuMessage settings) {
        this.settings = settings;
        this.bundle = settings.getBundle();
    }

    public void setMenuState(final Menu2 menu) {
        if (menu == null) {
            menuState = null;
            return;
        }
        menuState = menu.copy();
    }

    public Menu2 getMenuState() {
        return menuState;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Leaves any existing settings untouched; getSettings builds one on this bundle only while
     * settings is null.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
