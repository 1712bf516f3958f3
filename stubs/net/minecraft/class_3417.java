// Stand-in for the game's SoundEvents (class_3417): the vanilla sounds the mod names.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_14931 = class_3414.method_47908(class_2960.method_60655("minecraft", "item.totem.use"));
    public static final class_3414 field_15152 = class_3414.method_47908(class_2960.method_60655("minecraft", "entity.generic.explode"));
}
