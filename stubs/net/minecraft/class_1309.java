// Stand-in for the game's LivingEntity (class_1309): alive while its health is above 0.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float health;
    public float maxHealth;

    public class_1309(float health, float maxHealth) {
        this.health = health;
        this.maxHealth = maxHealth;
    }

    public float method_6032() { return health; }
    public float method_6063() { return maxHealth; }
    @Override public boolean method_5805() { return health > 0.0f; }
}
