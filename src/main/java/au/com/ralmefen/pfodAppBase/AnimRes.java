/*
 * Gives code a constant id for the flash animation resource.
 */
package au.com.ralmefen.pfodAppBase;

/**
 * Animation resource ids. The type byte 0x04 is pinned in values/public.xml, like the ids of the
 * other resource classes.
 */
public final class AnimRes {

    public static final int flash = 0x7f040000;
}
