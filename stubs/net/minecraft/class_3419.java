// Stand-in for the game's SoundCategory (class_3419): the categories the mod names.
package net.minecraft;

public enum class_3419 {
    field_15248,
    field_15245
}
