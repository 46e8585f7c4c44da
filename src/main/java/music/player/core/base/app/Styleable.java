package music.player.core.base.app;

/**
 * Attribute arrays of the app's custom views, as declared in res/values/attrs.xml. FlowLayout reads
 * TagFlowLayout, whose index 1 is tag_gravity.
 */
public final class Styleable {
    public static final int[] TagFlowLayout = com.syrodor.mp3.player.musicfm.R.styleable.TagFlowLayout;
}
