// Stand-in for GeckoLib's animation loading: reads a Bedrock animation file into its animations' names, lengths and sound cues.
package software.bernie.geckolib.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;

/**
 * Times in the file are seconds; they are kept in ticks (20 per second). An animation without
 * "animation_length" lasts until its last keyframe.
 */
public final class AnimationLoader {
    private AnimationLoader() {
    }

    /**
     * Reads and parses the file anew on every call and caches nothing, unlike GeckoLib, which
     * loads all animation files into its cache on each resource reload.
     */
    public static Map<String, Animation> load(ResourceLocation location) {
        JsonObject root;
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(location)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new RuntimeException("Unable to find animation file: " + location, exception);
        }
        Map<String, Animation> animations = new LinkedHashMap<>();
        if (!root.has("animations")) return animations;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            JsonObject file = entry.getValue().getAsJsonObject();
            List<SoundKeyframeData> sounds = new ArrayList<>();
            double lastKeyframe = 0;
            if (file.has("sound_effects")) {
                for (Map.Entry<String, JsonElement> cue : file.getAsJsonObject("sound_effects").entrySet()) {
                    double seconds = Double.parseDouble(cue.getKey());
                    lastKeyframe = Math.max(lastKeyframe, seconds);
                    // One effect object, or a list of them at the same time.
                    List<JsonElement> effects = new ArrayList<>();
                    if (cue.getValue().isJsonArray()) cue.getValue().getAsJsonArray().forEach(effects::add);
                    else effects.add(cue.getValue());
                    for (JsonElement effect : effects) {
                        sounds.add(new SoundKeyframeData(seconds * 20, effect.getAsJsonObject().get("effect").getAsString()));
                    }
                }
            }
            if (file.has("bones")) {
                for (Map.Entry<String, JsonElement> bone : file.getAsJsonObject("bones").entrySet()) {
                    for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                        if (!channel.getValue().isJsonObject()) continue;
                        for (String time : channel.getValue().getAsJsonObject().keySet()) {
                            lastKeyframe = Math.max(lastKeyframe, seconds(time));
                        }
                    }
                }
            }
            double length = file.has("animation_length") ? file.get("animation_length").getAsDouble() : lastKeyframe;
            sounds.sort(Comparator.comparingDouble(SoundKeyframeData::getStartTick));
            animations.put(entry.getKey(), new Animation(entry.getKey(), length * 20, List.copyOf(sounds)));
        }
        return animations;
    }

    /** A keyframe time key; keys that are not numbers count as 0. */
    private static double seconds(String key) {
        try {
            return Double.parseDouble(key);
        } catch (NumberFormatException notATime) {
            return 0;
        }
    }
}
