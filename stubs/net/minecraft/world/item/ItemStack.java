// Stand-in for Minecraft's ItemStack: an item id and a count; CODEC writes them as "COUNT ID".
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);
    /**
     * Writes the string from toString, count then id, where Minecraft's codec writes a map with
     * id, count and components.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return new DataResult<>(ops.createString(stack.toString()), stack.isEmpty() ? "Empty stack" : null);
        }

        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            String[] parts = ops.getStringValue(input).getOrThrow().split(" ");
            return new DataResult<>(new ItemStack(parts[1], Integer.parseInt(parts[0])), null);
        }
    };
    private final String id;
    private final int count;

    public ItemStack(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || id.equals("minecraft:air");
    }

    @Override
    public String toString() {
        return count + " " + id;
    }
}
