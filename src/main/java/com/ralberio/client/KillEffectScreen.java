/*
 * Shows and edits the kill-effect settings held in the static fields of ElytraxConfig, with a
 * settings column on the left and a preview column on the right. The drawing method and the click
 * handler each rebuild the same layout from field_22789 and field_22790, so a hit region in one
 * must be moved together with what the other draws. Each change made by a click is written
 * straight away with ElytraxConfig.save. A preview click starts a countdown in previewTicks, which
 * the tick override lowers and which the drawing code reads to animate the stage. The effect list
 * keeps a scroll offset that scroll events move and drawing clamps.
 */
package com.ralberio.client;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class KillEffectScreen extends class_437 {
    /**
     * Remaining counts of the replay animation. A preview click sets it to 40, the tick override
     * lowers it by one per call down to zero, and while it is above zero the stage pulses and the
     * button reads REPLAYING.
     */
    private int previewTicks;
    /**
     * Number of preview clicks on this screen instance, used only for the status line under the
     * selected style.
     */
    private int previewCount;
    /**
     * Index of the first effect shown in the list. The scroll handlers change it without bounds,
     * and drawEffectList clamps it on the next draw.
     */
    private int effectScroll;
    /**
     * Pixel height of one effect-list row, shared by drawing, click-to-row mapping and the
     * scrollbar sizes.
     */
    private static final int EFFECT_ROW_H = 20;

    public KillEffectScreen() { super(class_2561.method_43470("ElytraX PackMaker Kill Effect")); }

    @Override
    protected void method_25426() {
        // Reloads the config, then replaces a stored effect name that KillEffectCatalog does not
        // accept. It saves only when the name actually changed, so opening the screen does not
        // rewrite an unchanged config.
        ElytraxConfig.load(field_22787);
        String valid = KillEffectCatalog.validOrDefault(ElytraxConfig.selectedKillEffect);
        if (!valid.equals(ElytraxConfig.selectedKillEffect)) {
            ElytraxConfig.selectedKillEffect = valid;
            ElytraxConfig.save(field_22787);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        UIKit.roundedRect(graphics, 0, 0, field_22789, field_22790, 0, UIKit.BG);
        // The content area is at most 660 wide and centred, with at least 24 pixels of margin on
        // each side. The click handler repeats these two formulas exactly.
        int left = Math.max(24, field_22789 / 2 - 330);
        int right = Math.min(field_22789 - 24, field_22789 / 2 + 330);
        UIKit.panel(graphics, left, 18, right, field_22790 - 18);
        UIKit.centeredBold(graphics, field_22793, "KILL EFFECT", left + 90, 34, UIKit.GOLD);
        graphics.method_51433(field_22793, "Configure and preview the effect before saving", left + 22, 56, UIKit.MUTED, false);

        int settingsRight = left + 300;
        // The three toggle rows sit at y 84, 130 and 176. The click handler toggles on the bands
        // 84–124, 130–170 and 176–216.
        UIKit.toggleRow(graphics, field_22793, left + 22, 84, settingsRight - 12, "Kill Effects",
                "Enable effects when a target is eliminated", ElytraxConfig.killEffectsEnabled, mouseX, mouseY);
        UIKit.toggleRow(graphics, field_22793, left + 22, 130, settingsRight - 12, "Extra Totem",
                "Add a totem overlay to your chosen effect", ElytraxConfig.totemEffectEnabled, mouseX, mouseY);
        UIKit.toggleRow(graphics, field_22793, left + 22, 176, settingsRight - 12, "Extra Blast",
                "Add a separate visual explosion overlay", ElytraxConfig.tntEffectEnabled, mouseX, mouseY);

        graphics.method_51433(field_22793, "PARTICLE INTENSITY", left + 28, 280, UIKit.TEXT, true);
        UIKit.chip(graphics, field_22793, settingsRight - 56, 278, "x" + ElytraxConfig.killEffectDuration, UIKit.CARD_ACTIVE, UIKit.GOLD);
        int barX = left + 28;
        int barY = 300;
        int barW = settingsRight - left - 56;
        UIKit.roundedRect(graphics, barX, barY, barX + barW, barY + 5, 2, UIKit.CARD);
        // Maps killEffectDuration 1..5 onto 0..barW in four equal steps. With barW = 244
        // (settingsRight - left - 56 = 300 - 56), a duration of 3 gives (3 - 1) * 244 / 4 = 122,
        // the bar midpoint. The clamp keeps out-of-range config values inside the bar.
        int progress = Math.max(0, Math.min(barW, (ElytraxConfig.killEffectDuration - 1) * barW / 4));
        // The filled part is drawn at least 5 wide so that duration 1 still shows a sliver under
        // the knob.
        UIKit.roundedRect(graphics, barX, barY, barX + Math.max(5, progress), barY + 5, 2, UIKit.GOLD);
        UIKit.roundedRect(graphics, barX + progress - 5, barY - 5, barX + progress + 5, barY + 10, 5, UIKit.GOLD);
        boolean randomOver = UIKit.hit(mouseX, mouseY, left + 22, 322, settingsRight - 12, 340);
        graphics.method_51433(field_22793, "Randomize style on kill", left + 28, 328, randomOver ? UIKit.TEXT : UIKit.MUTED, false);
        UIKit.chip(graphics, field_22793, settingsRight - 46, 322,
                ElytraxConfig.randomizeKillEffect ? "ON" : "OFF",
                ElytraxConfig.randomizeKillEffect ? UIKit.GOLD_DIM : UIKit.CARD_ACTIVE,
                ElytraxConfig.randomizeKillEffect ? UIKit.GOLD : UIKit.MUTED);

        // indexOf returns -1 for a name missing from EFFECTS. The max turns that into 0, so the
        // counter reads "1 / n" instead of "0 / n".
        int styleIndex = Math.max(0, KillEffectCatalog.EFFECTS.indexOf(ElytraxConfig.selectedKillEffect));
        graphics.method_51433(field_22793, "EFFECT STYLE", left + 28, 342, UIKit.MUTED, false);
        graphics.method_51433(field_22793, (styleIndex + 1) + " / " + KillEffectCatalog.EFFECTS.size(), settingsRight - 72, 342, UIKit.GOLD, false);
        drawEffectList(graphics, left + 22, 358, settingsRight - 12, field_22790 - 70, mouseX, mouseY);

        int previewLeft = settingsRight + 12;
        int previewRight = right - 22;
        int footerTop = field_22790 - 58;
        int stageTop = 118;
        // The stage height follows the screen height, and every row below it is placed relative to
        // stageBottom.
        int stageBottom = previewStageBottom();
        graphics.method_51433(field_22793, "LIVE PREVIEW", previewLeft, 84, UIKit.GOLD, true);
        graphics.method_51433(field_22793, "Tests selected particles and sound only", previewLeft, 102, UIKit.MUTED, false);
        UIKit.roundedRect(graphics, previewLeft, stageTop, previewRight, stageBottom, 10, UIKit.CARD);
        UIKit.gradientBarH(graphics, previewLeft + 2, stageTop, previewRight - 2, stageTop + 3, UIKit.GOLD, UIKit.BLUE);
        drawPreviewStage(graphics, previewLeft, previewRight, stageTop, stageBottom);

        int styleLabelY = stageBottom + 12;
        graphics.method_51433(field_22793, "SELECTED STYLE", previewLeft + 16, styleLabelY, UIKit.MUTED, false);
        String shortName = UIKit.ellipsize(field_22793, ElytraxConfig.selectedKillEffect, previewRight - previewLeft - 32);
        graphics.method_51433(field_22793, shortName, previewLeft + 16, styleLabelY + 16, UIKit.TEXT, true);
        graphics.method_51433(field_22793, UIKit.ellipsize(field_22793, effectDescription(ElytraxConfig.selectedKillEffect), previewRight - previewLeft - 32), previewLeft + 16, styleLabelY + 32, UIKit.MUTED, false);

        int soundLabelY = styleLabelY + 50;
        graphics.method_51433(field_22793, previewCount == 0 ? "Press Preview to test" : "Preview replayed " + previewCount + " time(s)", previewLeft + 16, soundLabelY, previewTicks > 0 ? UIKit.GOLD : UIKit.MUTED, false);
        int soundTitleY = soundLabelY + 18;
        graphics.method_51433(field_22793, "SOUND CUES  /  PRESET LEFT, ON/OFF RIGHT", previewLeft + 16, soundTitleY, UIKit.BLUE, true);
        // soundY works out to stageBottom + 12 + 50 + 18 + 16 = stageBottom + 96, which is the
        // value soundPresetTop returns for click hit-testing.
        int soundY = soundTitleY + 16;
        int soundH = 21;
        int soundGap = 3;
        // Three rows of height 21 with a gap of 3. The click handler uses the same soundH and
        // soundGap to pick kill, hit or death.
        soundButton(graphics, previewLeft + 16, soundY, previewRight - 16, soundY + soundH, "KILL", ElytraxConfig.selectedKillSound, ElytraxConfig.killEffectSound, mouseX, mouseY);
        soundButton(graphics, previewLeft + 16, soundY + soundH + soundGap, previewRight - 16, soundY + 2 * soundH + soundGap, "HIT", ElytraxConfig.selectedHitSound, ElytraxConfig.hitSoundEnabled, mouseX, mouseY);
        soundButton(graphics, previewLeft + 16, soundY + 2 * (soundH + soundGap), previewRight - 16, soundY + 3 * soundH + 2 * soundGap, "DEATH", ElytraxConfig.selectedDeathSound, ElytraxConfig.deathSoundEnabled, mouseX, mouseY);

        boolean backOver = UIKit.hit(mouseX, mouseY, left + 22, field_22790 - 58, left + 132, field_22790 - 26);
        boolean previewOver = UIKit.hit(mouseX, mouseY, right - 174, field_22790 - 58, right - 22, field_22790 - 26);
        UIKit.button(graphics, field_22793, left + 22, field_22790 - 58, left + 132, field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY, backOver);
        UIKit.button(graphics, field_22793, right - 174, field_22790 - 58, right - 22, field_22790 - 26, previewTicks > 0 ? "REPLAYING" : "PREVIEW EFFECT", UIKit.ButtonStyle.PRIMARY, previewOver);
    }

    private int previewStageBottom() {
        // Clamps field_22790 - 242 into 146..352. For example, field_22790 = 480 gives 238, while
        // 350 gives 146.
        return Math.min(352, Math.max(146, field_22790 - 242));
    }

    private int soundPresetTop() {
        // Must match the soundY sum in the drawing method, or clicks on the sound rows would land
        // on the wrong row.
        return previewStageBottom() + 96;
    }

    private void drawPreviewStage(class_332 graphics, int left, int right, int top, int bottom) {
        int cx = (left + right) / 2;
        int cy = (top + bottom) / 2 + 8;
        // pulse cycles through 0, 3, …, 33 as previewTicks counts down, and stays 0 when idle.
        int pulse = previewTicks > 0 ? (previewTicks % 12) * 3 : 0;
        // The halo radius grows with pulse but is capped by the stage height. With top 118 and
        // bottom 238 the cap is max(18, 60 - 8) = 52, so 28 + 33 = 61 is cut to 52. The max(18, …)
        // keeps a visible halo on very short stages.
        int ring = Math.min(28 + pulse, Math.max(18, (bottom - top) / 2 - 8));
        UIKit.roundedRect(graphics, cx - ring, cy - ring, cx + ring, cy + ring, ring, 0x22364A5C);
        UIKit.roundedRect(graphics, cx - 20, cy - 20, cx + 20, cy + 20, 8, previewTicks > 0 ? UIKit.GOLD_DIM : UIKit.CARD);
        UIKit.roundedRect(graphics, cx - 12, cy - 12, cx + 12, cy + 12, 6, previewTicks > 0 ? UIKit.GOLD : UIKit.CARD_HOVER);
        // Dot positions depend only on i % 2 (left or right) and i < 4 (above or below). The eight
        // iterations therefore draw onto four corner positions, which spread outward with pulse.
        for (int i = 0; i < 8; i++) {
            int ox = ((i % 2 == 0) ? -1 : 1) * (42 + pulse / 2);
            int oy = ((i < 4) ? -1 : 1) * (18 + pulse / 3);
            UIKit.roundedRect(graphics, cx + ox - 2, cy + oy - 2, cx + ox + 2, cy + oy + 2, 2, previewTicks > 0 ? UIKit.GOLD : UIKit.MUTED_DIM);
        }
        UIKit.centered(graphics, field_22793, previewTicks > 0 ? "PLAYING" : "READY", cx, cy + 38, previewTicks > 0 ? UIKit.GOLD : UIKit.MUTED);
    }

    private void soundButton(class_332 graphics, int x1, int y1, int x2, int y2, String label, String value, boolean enabled, int mx, int my) {
        boolean over = UIKit.hit(mx, my, x1, y1, x2, y2);
        UIKit.roundedRect(graphics, x1, y1, x2, y2, 5, over ? UIKit.CARD_HOVER : UIKit.CARD);
        // Vertically centres 8-pixel text in the row, but never closer than 5 pixels to the top.
        int textY = y1 + Math.max(5, (y2 - y1 - 8) / 2);
        graphics.method_51433(field_22793, label, x1 + 8, textY, UIKit.GOLD, true);
        // The preset name starts at x1 + 58 and is ellipsized to leave room for the label and the
        // 48-wide ON/OFF pill at the right edge.
        graphics.method_51433(field_22793, UIKit.ellipsize(field_22793, soundDisplayName(value), x2 - x1 - 112), x1 + 58, textY, UIKit.TEXT, false);
        // toggleLeft is x2 - 48. With x2 = previewRight - 16 this is previewRight - 64, the same
        // boundary the click handler uses to tell a toggle click from a preset-cycling click.
        int toggleLeft = x2 - 48;
        UIKit.roundedRect(graphics, toggleLeft, y1 + 3, x2 - 4, y2 - 3, 4, enabled ? UIKit.GOLD_DIM : UIKit.CARD_ACTIVE);
        graphics.method_51433(field_22793, enabled ? "ON" : "OFF", toggleLeft + 12, textY, enabled ? UIKit.GOLD : UIKit.MUTED, true);
    }

    private static String effectDescription(String name) {
        // The name is first passed through validOrDefault, so an unrecognised stored name gets the
        // description of whatever name that call returns. The default branch covers every accepted
        // name not listed here.
        return switch (KillEffectCatalog.validOrDefault(name)) {
            case "Totem Requiem" -> "Totem particles spiral upward";
            case "Firework Finale" -> "Firework burst with a flash";
            case "Soul Spiral" -> "Soul particles climb a helix";
            case "Ice Shatter" -> "Snow burst with a cold ring";
            case "Lightning Strike" -> "Electric sparks strike upward";
            case "Heart Burst" -> "Hearts orbit the target";
            case "Ender Rift" -> "Two portal rings open outward";
            case "XP Shower" -> "XP rises through enchant sparks";
            case "Dragon Breath" -> "Purple breath swirls in smoke";
            case "Flame Nova" -> "A ring of fire expands";
            case "Critical Strike" -> "Critical-hit shards erupt";
            case "Witch Hex" -> "Witch particles spiral around";
            case "Cloud Vanish" -> "A cloud burst hides the target";
            default -> "Enchant sparks bloom outward";
        };
    }

    private void drawEffectList(class_332 graphics, int x1, int y1, int x2, int y2, int mouseX, int mouseY) {
        UIKit.roundedRect(graphics, x1, y1, x2, y2, 8, UIKit.CARD);
        // At least one row is always computed. For example, y1 = 358 and y2 = 410 give 52 / 20 = 2
        // rows.
        int visibleRows = Math.max(1, (y2 - y1) / EFFECT_ROW_H);
        int maxScroll = Math.max(0, KillEffectCatalog.EFFECTS.size() - visibleRows);
        // Clamping happens here at draw time, which lets the scroll handlers change effectScroll
        // freely. maxScroll is 0 when all effects fit.
        effectScroll = Math.max(0, Math.min(effectScroll, maxScroll));
        for (int row = 0; row < visibleRows; row++) {
            int index = effectScroll + row;
            if (index >= KillEffectCatalog.EFFECTS.size()) break;
            String name = KillEffectCatalog.EFFECTS.get(index);
            int ry = y1 + row * EFFECT_ROW_H;
            boolean active = name.equals(ElytraxConfig.selectedKillEffect);
            boolean over = UIKit.hit(mouseX, mouseY, x1, ry, x2, ry + EFFECT_ROW_H);
            // The selected effect's highlight takes precedence over the hover highlight.
            if (active) graphics.method_25294(x1 + 1, ry, x2 - 1, ry + EFFECT_ROW_H, UIKit.GOLD_DIM);
            else if (over) graphics.method_25294(x1 + 1, ry, x2 - 1, ry + EFFECT_ROW_H, UIKit.CARD_HOVER);
            graphics.method_51433(field_22793, name, x1 + 10, ry + 6, active ? UIKit.GOLD : (over ? UIKit.TEXT : UIKit.MUTED), active);
        }
        // The scrollbar takes content height, view height and offset in pixels, so all three are
        // row counts multiplied by EFFECT_ROW_H.
        UIKit.scrollbar(graphics, x2 - 5, y1, y2, KillEffectCatalog.EFFECTS.size() * EFFECT_ROW_H, visibleRows * EFFECT_ROW_H, effectScroll * EFFECT_ROW_H);
    }

    @Override
    public void method_25393() {
        if (previewTicks > 0) previewTicks--;
        super.method_25393();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        // Only button 0 is handled here. Any other button goes to the superclass untouched.
        if (button != 0) return super.method_25402(click, doubled);
        int left = Math.max(24, field_22789 / 2 - 330);
        int right = Math.min(field_22789 - 24, field_22789 / 2 + 330);
        int settingsRight = left + 300;
        // The footer buttons are tested before the column checks because the BACK button lies
        // inside the settings column's x range. The click band starts at field_22790 - 64, 6
        // pixels above the drawn button top.
        if (mouseY >= field_22790 - 64 && mouseX >= left + 22 && mouseX < left + 132) {
            ElytraxConfig.save(field_22787);
            field_22787.method_1507(new PackMakerScreen());
            return true;
        }
        if (mouseY >= field_22790 - 64 && mouseX >= right - 174 && mouseX < right - 22) {
            // The config is saved, then the preview is played. previewTicks restarts at 40 even if
            // a replay is already running.
            ElytraxConfig.save(field_22787);
            KillEffects.preview(field_22787);
            previewTicks = 40;
            previewCount++;
            return true;
        }
        // Clicks outside the settings column are checked against the three sound rows in the
        // preview column. Anything else there is passed to the superclass.
        if (mouseX < left + 22 || mouseX > settingsRight - 12) {
            int previewLeft = settingsRight + 12;
            int previewRight = right - 22;
            int soundY = soundPresetTop();
            if (mouseX >= previewLeft + 16 && mouseX <= previewRight - 16) {
                int soundH = 21, soundGap = 3;
                // An empty string means the y position fell in a gap between rows or outside them.
                String category = mouseY >= soundY && mouseY < soundY + soundH ? "kill"
                        : mouseY >= soundY + soundH + soundGap && mouseY < soundY + 2 * soundH + soundGap ? "hit"
                        : mouseY >= soundY + 2 * (soundH + soundGap) && mouseY < soundY + 3 * soundH + 2 * soundGap ? "death" : "";
                if (!category.isEmpty()) {
                    // The right-hand part of each row toggles the cue; the rest cycles its preset
                    if (mouseX >= previewRight - 64) {
                        if (category.equals("kill")) ElytraxConfig.killEffectSound = !ElytraxConfig.killEffectSound;
                        else if (category.equals("hit")) ElytraxConfig.hitSoundEnabled = !ElytraxConfig.hitSoundEnabled;
                        else ElytraxConfig.deathSoundEnabled = !ElytraxConfig.deathSoundEnabled;
                        ElytraxConfig.save(field_22787);
                        return true;
                    }
                    String value = category.equals("kill") ? ElytraxConfig.selectedKillSound
                            : category.equals("hit") ? ElytraxConfig.selectedHitSound
                            : ElytraxConfig.selectedDeathSound;
                    // Advances to the next preset for this category, wrapping at the end. The new
                    // preset is then played and saved.
                    String next = nextSound(SoundLibrary.values(category), value);
                    if (category.equals("kill")) ElytraxConfig.selectedKillSound = next;
                    else if (category.equals("hit")) ElytraxConfig.selectedHitSound = next;
                    else ElytraxConfig.selectedDeathSound = next;
                    SoundLibrary.play(field_22787, category, next, 0.72f, 1.0f);
                    ElytraxConfig.save(field_22787);
                    return true;
                }
            }
            return super.method_25402(click, doubled);
        }
        if (mouseY >= 84 && mouseY < 124) ElytraxConfig.killEffectsEnabled = !ElytraxConfig.killEffectsEnabled;
        else if (mouseY >= 130 && mouseY < 170) ElytraxConfig.totemEffectEnabled = !ElytraxConfig.totemEffectEnabled;
        else if (mouseY >= 176 && mouseY < 216) ElytraxConfig.tntEffectEnabled = !ElytraxConfig.tntEffectEnabled;
        else if (mouseY >= 292 && mouseY <= 318) {
            // Inverse of the bar drawing: 1 + offset * 4 / barW, truncated. With barW = 244, a
            // click 122 pixels in gives 1 + 2 = 3. Clicks left of the bar give 1 or less and are
            // clamped up, and clicks past it are clamped to 5. The y band is wider than the
            // 5-pixel bar so the knob is easy to hit.
            int duration = 1 + (int) ((mouseX - (left + 28)) * 4.0 / Math.max(1, settingsRight - left - 56));
            ElytraxConfig.killEffectDuration = Math.max(1, Math.min(5, duration));
        } else if (mouseY >= 322 && mouseY < 340) ElytraxConfig.randomizeKillEffect = !ElytraxConfig.randomizeKillEffect;
        else if (mouseY >= 358 && mouseY < field_22790 - 70) {
            // Maps the click to a row with the same 20-pixel rows and the current effectScroll
            // used for drawing. The bounds check covers rows below the last effect.
            int row = (int) ((mouseY - 358) / EFFECT_ROW_H);
            int index = effectScroll + row;
            if (index < 0 || index >= KillEffectCatalog.EFFECTS.size()) return super.method_25402(click, doubled);
            ElytraxConfig.selectedKillEffect = KillEffectCatalog.EFFECTS.get(index);
        } else return super.method_25402(click, doubled);
        // Reached only by branches that changed a setting, so every handled settings click is
        // saved immediately.
        ElytraxConfig.save(field_22787);
        return true;
    }

    private static String soundDisplayName(String value) {
        // Underscores become spaces and each word gets an upper-case first letter, so
        // "fire_charge" shows as "Fire Charge". Empty pieces from doubled separators are skipped,
        // so no double spaces appear.
        String[] words = value.replace('_', ' ').split(" ");
        StringBuilder label = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (label.length() > 0) label.append(' ');
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return label.toString();
    }

    private static String nextSound(String[] values, String current) {
        // Returns the entry after current, wrapping from the last to the first. An unknown current
        // falls through to values[0]. An empty array would throw on that fallback.
        for (int i = 0; i < values.length; i++) if (values[i].equals(current)) return values[(i + 1) % values.length];
        return values[0];
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double vertical) {
        if (mouseY < 358 || mouseY >= field_22790 - 70) return false;
        // Only the sign is used, so each scroll event moves the list by exactly one row. Positive
        // vertical scrolls toward the top. Events outside the list band return false so other
        // handlers can take them.
        effectScroll -= (int) Math.signum(vertical);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (mouseY < 358 || mouseY >= field_22790 - 70) return false;
        // Same handling as mouseScrolled, using the vertical amount and ignoring horizontal. Range
        // clamping is left to drawEffectList.
        effectScroll -= (int) Math.signum(vertical);
        return true;
    }
}
