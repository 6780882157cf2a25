/*
 * Holds the application's colour scheme as static ints. Each is either read from an application
 * property as a base-16 number, with a built-in default, or copied from brandColor, textColor or
 * another base colour. The fields are set when the class is first used, in declaration order, so
 * MORANGE.instance must already exist then, and a field that copies another must stay below it.
 * staticClinitSuperClone repeats the same assignments in the same order, so a property name or
 * default changed in one list has to be changed in the other.
 */
package unnamed;

import Main.MORANGE;

import multime.MultiME;

public final class ThemeColors {

    static {
        MultiME.classLoaded("ThemeColors");
    }
    
    /**
     * p is the property name; colorVal is passed to StringUtil.parseInt together with radix 16.
     */
    private static int readColorProperty(String p, int colorVal) {

        return StringUtil.parseInt(MORANGE.instance.getAppProperty(p), 16, colorVal);
        
    }

    
    /**
     * Base colours; most of the later fields copy these, so their values carry into menus, lists,
     * inputs, focus, selection and blocks.
     */
    public static int brandColor = readColorProperty("CBrand", 0x6C94B0);
    public static int backgroundColor = readColorProperty("CBg", 0xE9E7E3);
    public static int textColor = readColorProperty("CText", 0x000000);
    public static int titleBgColor = readColorProperty("CTitleBG", 0x000000);
    public static int titleTextColor = readColorProperty("CTitleText", 0xfefefe);
    /**
     * The gradients are fixed two-element arrays with no property override.
     */
    public static int[] menuGradient = new int[] {0x888888, 0xcccccc};
    public static int menuBottomShadowColor = readColorProperty("CMenuBottomTextShadow", 0x444444);
    /**
     * Its default is whatever titleTextColor resolved to, including a value from its property.
     */
    public static int menuBottomTextColor = readColorProperty("CMenuBottomText", titleTextColor);
    /**
     * Plain copies are taken once, at initialisation; a later change to brandColor or textColor
     * does not reach them.
     */
    public static int menuTitleBgColor = titleBgColor;
    public static int menuBrandColor = brandColor;
    public static int menuTextColor = textColor;
    public static int[] listGradient = new int[] {0xffffff, 0xe7e7e7};
    public static int listBrandColor = brandColor;
    public static int listTextColor = textColor;
    public static int listBgColor = textColor;
    public static int listTitleColor = textColor;
    public static int listAltTextColor = textColor;
    public static int inputBrandColor = brandColor;
    public static int inputTextColor = textColor;
    public static int inputBgColor = textColor;
    public static int inputBorderInnerColor = readColorProperty("CInputBorderInner", 0x444444);
    /**
     * Focused input colours use the resolved brandColor as their default.
     */
    public static int inputBgFocusedColor = readColorProperty("CInputBgFocused", brandColor);
    public static int inputBgReadOnlyColor = readColorProperty("CInputBgReadOnly", 0xcecece);
    public static int inputBorderFocusedColor = readColorProperty("CInputBorderFocused", brandColor);
    public static int inputBorderInnerFocusedColor = readColorProperty("CInputBorderInnerFocused", 0x444444);
    public static int focusBrandColor = brandColor;
    public static int focusTextColor = textColor;
    public static int selectBrandColor = brandColor;
    public static int selectTextColor = textColor;
    public static int[] selectGradient = new int[] {0x888888, 0xbbbbbb};
    public static int blockBorderColor = readColorProperty("CBlockBorder", 0xeeeeee);
    public static int blockTextColor = textColor;
    public static int blockBgColor = textColor;
    public static int groupTitleBgColor = readColorProperty("CGroupTitleBG", 0xddddff);
    public static int groupBorderColor = readColorProperty("CGroupBorder", 0xeeeeee);
    public static int groupBgColor = readColorProperty("CGroupBg", 0xffffff);
    public static int groupTitleTextColor = readColorProperty("CGroupTitleText", 0x000000);
    public static int splashBgColor = readColorProperty("CSplashBg", 0xffffffff);
    
    /**
     * Reassigns every field in the declaration order above, so the copied values pick up the
     * freshly read base colours.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ThemeColors");
        brandColor = readColorProperty("CBrand", 0x6C94B0);
        backgroundColor = readColorProperty("CBg", 0xE9E7E3);
        textColor = readColorProperty("CText", 0x000000);
        titleBgColor = readColorProperty("CTitleBG", 0x000000);
        titleTextColor = readColorProperty("CTitleText", 0xfefefe);
        menuGradient = new int[] {0x888888, 0xcccccc};
        menuBottomShadowColor = readColorProperty("CMenuBottomTextShadow", 0x444444);
        menuBottomTextColor = readColorProperty("CMenuBottomText", titleTextColor);
        menuTitleBgColor = titleBgColor;
        menuBrandColor = brandColor;
        menuTextColor = textColor;
        listGradient = new int[] {0xffffff, 0xe7e7e7};
        listBrandColor = brandColor;
        listTextColor = textColor;
        listBgColor = textColor;
        listTitleColor = textColor;
        listAltTextColor = textColor;
        inputBrandColor = brandColor;
        inputTextColor = textColor;
        inputBgColor = textColor;
        inputBorderInnerColor = readColorProperty("CInputBorderInner", 0x444444);
        inputBgFocusedColor = readColorProperty("CInputBgFocused", brandColor);
        inputBgReadOnlyColor = readColorProperty("CInputBgReadOnly", 0xcecece);
        inputBorderFocusedColor = readColorProperty("CInputBorderFocused", brandColor);
        inputBorderInnerFocusedColor = readColorProperty("CInputBorderInnerFocused", 0x444444);
        focusBrandColor = brandColor;
        focusTextColor = textColor;
        selectBrandColor = brandColor;
        selectTextColor = textColor;
        selectGradient = new int[] {0x888888, 0xbbbbbb};
        blockBorderColor = readColorProperty("CBlockBorder", 0xeeeeee);
        blockTextColor = textColor;
        blockBgColor = textColor;
        groupTitleBgColor = readColorProperty("CGroupTitleBG", 0xddddff);
        groupBorderColor = readColorProperty("CGroupBorder", 0xeeeeee);
        groupBgColor = readColorProperty("CGroupBg", 0xffffff);
        groupTitleTextColor = readColorProperty("CGroupTitleText", 0x000000);
        splashBgColor = readColorProperty("CSplashBg", 0xffffffff);
    }
    /**
     * Only selectGradient is cleared; every other field keeps its value.
     */
    public static void staticSuperCleaningRoutine() {
        selectGradient = null;
    }
}
