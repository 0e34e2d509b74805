// Stand-in for Minecraft's net.minecraft.network.chat.Component: only the members this mod calls, worked out from its callers.
package net.minecraft.network.chat;

/** A piece of chat or tooltip text. */
public interface Component {
    /** Plain text. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by translation key. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** Text looked up by translation key, with its %s placeholders filled from args. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The readable text (see {@link MutableComponent#setLanguage}). */
    String getString();
}
