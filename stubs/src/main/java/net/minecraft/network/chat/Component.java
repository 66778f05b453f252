// Stand-in for Minecraft's Component: literal or translatable text with appended parts, which the
// stand-in server prints as plain text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String text;
    /** Null for literal text; otherwise text is a translation key. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** Plain text has no style, so the style is dropped. */
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component copy() {
        Component copy = new Component(text, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** A translatable key with no translation shows the key itself; %s is filled with the arguments in order. */
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (args == null) {
            out.append(text);
        } else {
            Object[] values = new Object[args.length];
            for (int index = 0; index < args.length; index++) {
                values[index] = args[index] instanceof Component component ? component.getString() : args[index];
            }
            out.append(String.format(Locale.ROOT, Language.getOrDefault(text), values));
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
