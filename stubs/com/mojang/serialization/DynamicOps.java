// Stand-in for DataFixerUpper's DynamicOps: the members that ItemStack.CODEC uses.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);
}
