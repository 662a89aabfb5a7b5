/*
 * Declares a read-only view of an element's width, height and state flags. A nested listener has
 * callbacks that each receive the Settings that raised them.
 */
package app.settings;

public interface Settings {
    int getWidth();

    int getHeight();

    boolean isReady();

    boolean isVisible();

    boolean isLoaded();

    boolean isClosed();

    boolean isActive();

    boolean isPaused();

    /**
     * onEvent is overloaded by argument type, so an implementer must supply every variant,
     * including the a_2 one, even where it ignores them.
     */
    interface SettingsListener {
        void onEvent(Settings settings);

        void onEvent(Settings settings, int value);

        void onEvent(Settings settings, int first, int second);

        void onEvent(Settings settings, int first, int second, int third);

        void onEvent(Settings settings, long value);

        void onEvent(Settings settings, long first, long second);

        void onEvent(Settings settings, com.bykv.vk.openvk.emc.emc.emc.xq.a_2 data);

        void onEvent(Settings settings, boolean flag);

        void onBegin(Settings settings);

        void onEnd(Settings settings);

        void onClose(Settings settings);

        void onResume(Settings settings);

        void onResumeAt(Settings settings, int position);
    }
}
