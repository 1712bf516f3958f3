/*
 * Lets the player build a resource pack from bundled catalog textures and their own images, then
 * writes it as a ZIP under resourcepacks. The main screen loads the catalog TSV and the drawn and
 * inventory PNG folders into per-category lists, and restores the saved selection from
 * ElytraxConfig. It rebuilds its click rectangles on every render, so mouse handlers always test
 * against the layout of the last frame drawn. Its dock also opens nested screens that import or
 * draw images into the config folders, edit a copy of an existing pack ZIP, or name item targets
 * and export. Image decoding, folder scans and ZIP reads run on one background executor and
 * exports on another; results come back through execute before any screen field changes. Each
 * export writes a .tmp file first and moves it over the final name only after the ZIP stream has
 * closed.
 */
package com.ralberio.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Main pack-building screen: a category list on the left, a thumbnail gallery in the middle and
 * the current selection on the right. All drawing and hit-testing happen in a logical space scaled
 * about the centre by uiScale(). The selection is saved to ElytraxConfig.packSelection as
 * "category<TAB>file" after every change.
 */
public final class PackMakerScreen extends class_437 {
    /**
     * BLUE and CARD_ACTIVE are not final because method_25426 copies them from UIKit again on
     * every initialisation. A re-tinted accent therefore reaches this screen and the nested
     * screens that read these fields, while the final colours stay as they were when the class
     * loaded.
     */
    private static int BLUE = UIKit.BLUE;
    private static final int BLUE_DARK = UIKit.BLUE_DIM;
    private static final int BG = UIKit.BG;
    private static final int PANEL = UIKit.PANEL;
    private static final int CARD = UIKit.CARD;
    private static final int CARD_HOVER = UIKit.CARD_HOVER;
    private static int CARD_ACTIVE = UIKit.CARD_ACTIVE;
    private static final int PANEL_ALT = UIKit.PANEL_ALT;
    private static final int GREEN = UIKit.GREEN;
    private static final int TEXT = UIKit.TEXT;
    private static final int MUTED = UIKit.MUTED;
    private static final int MUTED_DIM = UIKit.MUTED_DIM;
    private static final int BORDER = UIKit.BORDER;

    // Exports are ZIP writes done sequentially on a single background thread.
    private static final ExecutorService EXPORT_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        // As a daemon thread it does not hold the JVM open at exit, so a write still running when
        // the game closes is abandoned; writing to a .tmp name and moving it afterwards keeps a
        // half-written file off the final pack name.
        Thread thread = new Thread(task, "elytrax-pack-export");
        thread.setDaemon(true);
        return thread;
    });
    // A single decoder thread; the LRU caches below bound decoded-image memory.
    private static final ExecutorService PREVIEW_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "elytrax-image-preview");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Access-ordered map (third constructor argument true) keyed by the image object itself;
     * BufferedImage keeps Object identity for equals and hashCode, so two images with equal pixels
     * get separate uploads.
     */
    private static final Map<BufferedImage, class_2960> GPU_PREVIEW_TEXTURES = new LinkedHashMap<>(256, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<BufferedImage, class_2960> eldest) {
            if (size() <= 256) return false;
            // When a 257th upload is added, the identifier of the least recently drawn image goes
            // to method_4615 before its entry leaves the map, so at most 256 preview ids stay
            // registered through this map.
            class_310.method_1551().method_1531().method_4615(eldest.getValue());
            return true;
        }
    };

    /**
     * This order is the row order of the navigation list and the index space that method_25402
     * maps clicked rows into. An asset only shows up if canonicalCategory produces one of these
     * exact strings for it.
     */
    private static final String[] CATEGORIES = {"Sword", "Offhand", "Food", "Blocks", "Tools", "Items", "Draw", "Totems", "Inventory", "Custom Glint"};
    private static final String DRAW_CATEGORY = "Draw";

    /**
     * Every asset from the catalog and both config folders, in load order; ModTexturePickerScreen
     * searches this list directly.
     */
    private final List<Asset> assets = new ArrayList<>();
    /**
     * Insertion order is selection order: the side panel, the persisted config list and the list
     * handed to NamingScreen all follow it. Asset is a record, so membership compares category,
     * file, path, preview and display name together.
     */
    private final Set<Asset> selected = new LinkedHashSet<>();

    /**
     * Both hit lists are cleared and refilled during each render, and method_25402 tests clicks
     * against them, so a click uses the rectangles of the frame that was last drawn.
     */
    private final List<CardHit> renderedCardHits = new ArrayList<>();
    private final List<CardHit> renderedSelectionRemoveHits = new ArrayList<>();

    // Thumbnails are keyed by file name; evicted entries are flushed.
    private final Map<String, BufferedImage> previewCache = new LinkedHashMap<>(256, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
            if (size() <= 256) return false;
            eldest.getValue().flush();
            return true;
        }
    };
    /**
     * File names whose decode failed or was rejected; drawPreview does not request them again
     * until loadCatalog clears the set.
     */
    private final Set<String> previewMisses = new HashSet<>();
    /**
     * File names with a decode queued or running; requestPreview returns early for these, so one
     * file is not queued twice.
     */
    private final Set<String> previewLoading = new HashSet<>();
    private static final int DRAW_SIZE = 16;

    private final Map<String, List<Asset>> assetsByCategory = new LinkedHashMap<>();
    /**
     * Reset to zero at the start of each render; drawPreview starts at most one new decode per
     * frame by checking it.
     */
    private int previewLoadsThisFrame;
    /**
     * Category whose list filteredAssets currently holds; setting it to a string that names no
     * category makes the next visibleAssets call look the list up again.
     */
    private String cachedCategory = "";
    private List<Asset> filteredAssets = List.of();

    private int selectionScroll;
    private int categoryScroll;
    private boolean draggingCategories;
    /**
     * Drag distance, in logical pixels, not yet turned into whole navigation rows; it carries over
     * between drag events so that slow drags still scroll.
     */
    private double categoryDragRemainder;

    private String category = "Sword";
    private final String initialCategory;
    private final String initialSelectionFile;
    /**
     * Gallery scroll offset in logical pixels, kept within 0..maxScroll() by clampScroll.
     */
    private int scroll;
    /**
     * Index into visibleAssets() of the card under the pointer during the last render, or -1 when
     * none.
     */
    private int hovered = -1;

    /* The configured UI scale changes the logical coordinate space instead of merely
       scaling one label or button; pointer input must follow the same projection. */
    private float uiScale() {
        // Example: with field_22790 at 400 and a configured scale of 0.5, the result is max(0.5,
        // 0.75) = 0.75; at 500 the configured 0.5 is used as it is.
        float requested = ElytraxConfig.scale();
        // Short windows get a minimum scale.
        if (this.field_22790 < 360) return Math.max(requested, 0.90F);
        if (this.field_22790 < 460) return Math.max(requested, 0.75F);
        return requested;
    }
    /**
     * ux and uy invert the render transform (translate to the centre, scale, translate back).
     * Example: field_22789 of 800, scale 0.5 and pointer x 600 give (600 - 400) / 0.5 + 400 = 800
     * in logical space.
     */
    private double ux(double x) { return (x - this.field_22789 * 0.5) / uiScale() + this.field_22789 * 0.5; }
    private double uy(double y) { return (y - this.field_22790 * 0.5) / uiScale() + this.field_22790 * 0.5; }

    /**
     * Default entry point: opens on Sword with no file to preselect.
     */
    public PackMakerScreen() { this("Sword", null); }
    /**
     * Used after an image import to open straight on the import's category with that file chosen
     * and scrolled into view.
     */
    private PackMakerScreen(String initialCategory, String initialSelectionFile) {
        super(class_2561.method_43470("ElytraX PackMaker"));
        this.initialCategory = initialCategory;
        this.initialSelectionFile = initialSelectionFile;
    }

    @Override protected void method_25426() {
        // The config is reloaded on every initialisation, so selections and names written by
        // nested screens are read back before the catalog is matched against them.
        ElytraxConfig.load(field_22787);
        // The accent-derived colours follow UIKit, which GUI settings and the config re-tint.
        BLUE = UIKit.BLUE; CARD_ACTIVE = UIKit.CARD_ACTIVE;
        category = initialCategory;
        // loadCatalog clears and refills all catalog state, selected included, from disk and the
        // config.
        loadCatalog();
        // The preselected file is looked up only in the initial category; if no asset there has
        // that file name, nothing is added, but the selection is still rewritten below.
        if (initialSelectionFile != null) {
            List<Asset> visible = assetsByCategory.getOrDefault(category, List.of());
            for (int i = 0; i < visible.size(); i++) {
                Asset asset = visible.get(i);
                if (asset.file().equals(initialSelectionFile)) {
                    selected.add(asset);
                    // Scrolls so the chosen row sits near the bottom of the viewport. Example: row
                    // 5, cell height 112 and field_22790 of 480 give 5 * 112 - 330 + 112 = 342,
                    // which clampScroll then trims to the real maximum.
                    int row = i / gridColumns(); int cellH = galleryCellHeight();
                    scroll = Math.max(0, row * cellH - Math.max(0, field_22790 - 150) + cellH);
                    break;
                }
            }
            clampScroll();
            // persistSelection rewrites packSelection from selected, so any saved entry that
            // matched no loaded asset is dropped at this point.
            persistSelection();
        }
    }

    private void loadCatalog() {
        // Everything derived from the catalog is reset together, since the preview caches are
        // keyed by file name and would otherwise still hold images from the previous load.
        assets.clear();
        selected.clear();
        renderedCardHits.clear();
        previewCache.clear();
        previewMisses.clear();
        previewLoading.clear();
        assetsByCategory.clear();
        try {
            class_2960 catalog = class_2960.method_12829("ralberio:source-pack/catalog.tsv");
            // A missing or unreadable catalog leaves the bundled list empty; both failures are
            // swallowed and loading moves on to the custom folders.
            field_22787.method_1478().method_14486(catalog).ifPresent(resource -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("\\t", 2);
                        if (parts.length == 2 && parts[1].toLowerCase(Locale.ROOT).endsWith(".png")) {
                            assets.add(new Asset(canonicalCategory(parts[0], parts[1]), parts[1]));
                        }
                    }
                } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}

        // Custom images are PNG files in config storage; duplicates are skipped by content hash.
        Set<String> customHashes = new HashSet<>();
        // The folder is created when missing, and files are visited in sorted path order, so among
        // byte-identical images the first path in that order is the one kept.
        Path customDir = class_310.method_1551().field_1697.toPath().resolve("config/ralberio/drawn");
        try {
            Files.createDirectories(customDir);
            try (Stream<Path> paths = Files.list(customDir)) {
                paths.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .sorted().forEach(path -> {
                            Asset customAsset = Asset.custom(path);
                            String hash = imageHash(customAsset);
                            // A file that could not be hashed is still listed. customHashes is
                            // shared with the inventory folder below, so an inventory image
                            // identical to a drawn one is skipped; bundled catalog entries are
                            // never hashed.
                            if (hash == null || customHashes.add(hash)) assets.add(customAsset);
                        });
            }
        } catch (Exception ignored) {}

        // Inventory backgrounds are stored as user images and exported to
        // gui/container/inventory.png.
        Path inventoryDir = class_310.method_1551().field_1697.toPath().resolve("config/ralberio/inventory");
        try {
            Files.createDirectories(inventoryDir);
            try (Stream<Path> paths = Files.list(inventoryDir)) {
                paths.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .sorted().forEach(p -> {
                            // Assets from this folder carry the Inventory category directly
                            // instead of the Draw default used by Asset.custom(Path).
                            Asset customAsset = Asset.custom(p, "Inventory");
                            String hash = imageHash(customAsset);
                            if (hash == null || customHashes.add(hash)) assets.add(customAsset);
                        });
            }
        } catch (Exception ignored) {}

        // Drop saved Blocks/Items selections whose bundled texture is not in the catalog.
        Set<String> availableBundledTextures = new HashSet<>();
        for (Asset asset : assets) {
            // Only Blocks and Items entries are checked; saved entries from other categories,
            // custom ones included, are never pruned here.
            if (!"Blocks".equals(asset.category()) && !"Items".equals(asset.category())) continue;
            availableBundledTextures.add(asset.category() + "\t" + asset.file());
        }
        boolean removedUnavailableTextures = ElytraxConfig.packSelection.removeIf(savedEntry -> {
            int separatorIndex = savedEntry.indexOf('\t');
            // Entries with no tab are kept untouched.
            if (separatorIndex < 0) return false;
            String savedCategory = savedEntry.substring(0, separatorIndex);
            return ("Blocks".equals(savedCategory) || "Items".equals(savedCategory))
                    && !availableBundledTextures.contains(savedEntry);
        });
        // The config is written only when pruning actually removed something.
        if (removedUnavailableTextures) ElytraxConfig.save(field_22787);

        // The file part of every saved entry, used below as a third way to match an asset.
        Set<String> savedFiles = new HashSet<>();
        for (String saved : ElytraxConfig.packSelection) {
            int separator = saved.indexOf('\t');
            if (separator >= 0 && separator + 1 < saved.length()) savedFiles.add(saved.substring(separator + 1));
        }
        for (Asset asset : assets) {
            assetsByCategory.computeIfAbsent(asset.category(), ignored -> new ArrayList<>()).add(asset);
            // Selections saved under the raw catalog category name also match.
            String exact = asset.category() + "\t" + asset.file();
            String legacy = rawCategory(asset.category()) + "\t" + asset.file();
            // Three matches count: the display category, the raw catalog folder name from
            // rawCategory, or the file name alone. Example: a saved "Misc<TAB>gui_inventory.png"
            // matches neither category form of its Inventory asset, because rawCategory has no
            // Inventory case, and is picked up through its file name.
            if (ElytraxConfig.packSelection.contains(exact) || ElytraxConfig.packSelection.contains(legacy) || savedFiles.contains(asset.file())) {
                selected.add(asset);
            }
        }
        // Sorting runs after selected has been filled, so the gallery is alphabetical by display
        // name (ties broken by file) while selected keeps load order.
        for (List<Asset> list : assetsByCategory.values()) {
            list.sort(Comparator.comparing((Asset a) -> a.baseName().toLowerCase(Locale.ROOT)).thenComparing(a -> a.file().toLowerCase(Locale.ROOT)));
        }
    }

    private List<Asset> visibleAssets() {
        // Caches the list of the active category.
        if (category.equals(cachedCategory)) return filteredAssets;
        cachedCategory = category;
        // Returns the map's own list, not a copy; callers only read it.
        filteredAssets = assetsByCategory.getOrDefault(category, List.of());
        return filteredAssets;
    }

    // Streaming SHA-256 of a custom image file, used to skip duplicates.
    private static String imageHash(Asset asset) {
        // Returns the lower-case hex SHA-256 digest of the file, or null on any read or digest
        // failure; loadCatalog treats null as never a duplicate.
        try (InputStream input = Files.newInputStream(asset.customPath())) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) >= 0) digest.update(buffer, 0, count);
            return HexFormat.of().formatHex(digest.digest());
        } catch (Exception ignored) { return null; }
    }

    /**
     * Layout is derived from field_22789 and field_22790 on every call. Example at 800 wide:
     * margin 14, gap 12, navigation 158 (800 / 5 capped at 158), selection 200 (800 / 4), so the
     * gallery spans 184..574, is 390 wide and fits (390 - 24 + 10) / 138 = 2 columns.
     */
    private int sideMargin() { return this.field_22789 < 520 ? 8 : 14; }
    private int panelGap() { return this.field_22789 < 520 ? 8 : 12; }
    private int navWidth() { int minimum = this.field_22789 < 520 ? 76 : (this.field_22789 < 680 ? 100 : 118); return Math.min(158, Math.max(minimum, this.field_22789 / 5)); }
    private int navRowHeight() { return this.field_22790 >= 460 ? 27 : (this.field_22790 >= 360 ? 20 : 16); }
    /**
     * Below 460 the step is the row height plus 2; otherwise rows share what is left after 178 px
     * of fixed chrome. Example: field_22790 of 600 gives (600 - 178) / 10 = 42, capped to 36; at
     * 400 the step is 20 + 2 = 22.
     */
    private int navStep() { return this.field_22790 >= 460 ? Math.max(28, Math.min(36, (this.field_22790 - 178) / CATEGORIES.length)) : navRowHeight() + 2; }
    /**
     * Example: at 600 tall, (600 - 178) / 36 = 11 rows fit, more than the ten categories, so the
     * list cannot scroll; at 300 tall the step is 18 and (300 - 178) / 18 = 6 rows fit.
     */
    private int navVisibleCount() { return Math.max(1, (this.field_22790 - 70 - 108) / navStep()); }
    private int selectionWidth() { int minimum = this.field_22789 < 520 ? 112 : (this.field_22789 < 680 ? 136 : 152); return Math.min(214, Math.max(minimum, this.field_22789 / 4)); }
    private int navRight() { return sideMargin() + navWidth(); }
    private int selectionLeft() { return this.field_22789 - selectionWidth() - sideMargin(); }
    private int galleryLeft() { return navRight() + panelGap(); }
    private int galleryRight() { return selectionLeft() - panelGap(); }
    private int galleryWidth() { return Math.max(1, galleryRight() - galleryLeft()); }
    /**
     * Each column needs 138 px including its 10 px gap, and adding 10 back means the last column
     * needs no gap; the count is held to 1..8.
     */
    private int gridColumns() { return Math.max(1, Math.min(8, (galleryWidth() - 24 + 10) / 138)); }
    /**
     * A gallery row is 112 px, or 64 px in the compact tiles of windows under 320 px.
     */
    private int galleryCellHeight() { return this.field_22790 < 320 ? 64 : 112; }

    /**
     * Content height minus the viewport height (field_22790 - 176, at least 1). Example: 25 assets
     * in 2 columns make 13 rows, 13 * 112 = 1456 px; at 600 tall the maximum is 1456 - 424 = 1032.
     */
    private int maxScroll() {
        List<Asset> list = visibleAssets();
        int cols = gridColumns();
        int rows = (list.size() + cols - 1) / cols;
        int contentHeight = rows * galleryCellHeight();
        return Math.max(0, contentHeight - Math.max(1, this.field_22790 - 176));
    }

    /**
     * Called every frame as well as after scroll changes, since a resize or a category switch can
     * shrink maxScroll below the current offset.
     */
    private void clampScroll() { scroll = Math.max(0, Math.min(scroll, maxScroll())); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Pointer coordinates are projected into the logical space before anything tests them,
        // matching the scale pushed just below.
        mouseX = (int) ux(mouseX); mouseY = (int) uy(mouseY);
        context.method_51448().pushMatrix();
        context.method_51448().translate(this.field_22789 * 0.5F, this.field_22790 * 0.5F);
        context.method_51448().scale(uiScale(), uiScale());
        context.method_51448().translate(-this.field_22789 * 0.5F, -this.field_22790 * 0.5F);
        clampScroll();
        // Per-frame state is reset before the draw passes refill it, so hovered and the hit lists
        // describe only this frame.
        hovered = -1;
        previewLoadsThisFrame = 0;
        renderedCardHits.clear();
        renderedSelectionRemoveHits.clear();

        UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
        UIKit.roundedRect(context, 14, 14, this.field_22789 - 14, 62, 13, PANEL);
        context.method_51433(this.field_22793, "ELYTRAX PACKMAKER", 28, 33, TEXT, true);

        // The panels are drawn in this order, so the action dock overlaps the lower edge of the
        // selection panel.
        drawNavigation(context, mouseX, mouseY);
        drawGallery(context, mouseX, mouseY);
        drawSelectionPanel(context, mouseX, mouseY);
        drawActionDock(context, mouseX, mouseY);
        context.method_51448().popMatrix();
    }

    private void drawNavigation(class_332 context, int mouseX, int mouseY) {
        int x1 = sideMargin(); int x2 = navRight(); int bottom = this.field_22790 - 70;
        UIKit.roundedRect(context, x1, 76, x2, bottom, 13, PANEL);
        context.method_51433(this.field_22793, "CATEGORIES", x1 + 10, 88, MUTED, true);
        int rowHeight = navRowHeight();
        int rowStep = navStep();
        // Clamp on every frame too: a resize can change the visible count after an
        // offset had already been valid.
        int visible = navVisibleCount();
        categoryScroll = Math.max(0, Math.min(categoryScroll, Math.max(0, CATEGORIES.length - visible)));
        for (int row = 0; row < visible; row++) {
            int index = categoryScroll + row;
            if (index >= CATEGORIES.length) break;
            String value = CATEGORIES[index];
            // Rows start at logical y 108; method_25402 maps a click back to a row with the same
            // 108 origin and navStep.
            int rowY = 108 + row * rowStep;
            int rowBottom = rowY + rowHeight;
            boolean active = value.equals(category);
            boolean over = UIKit.hit(mouseX, mouseY, x1 + 5, rowY, x2 - 5, rowBottom);
            UIKit.roundedRect(context, x1 + 5, rowY, x2 - 5, rowBottom, 8,
                    active ? CARD_ACTIVE : (over ? CARD_HOVER : PANEL));
            // Centres 8 px of text in the row, but never less than 3 px below its top.
            int textY = rowY + Math.max(3, (rowHeight - 8) / 2);
            context.method_51433(this.field_22793, UIKit.ellipsize(this.field_22793, value, navWidth() - 20), x1 + 12, textY, active ? TEXT : MUTED, active);
        }
    }

    private void drawGallery(class_332 context, int mouseX, int mouseY) {
        int left = galleryLeft(); int right = galleryRight();
        UIKit.roundedRect(context, left, 76, right, this.field_22790 - 70, 13, PANEL);
        context.method_51433(this.field_22793, category.toUpperCase(Locale.ROOT), left + 12, 90, TEXT, true);

        List<Asset> list = visibleAssets();
        boolean compactTiles = this.field_22790 < 320;
        // Below 320 the compact mode uses 56 px cards inside 64 px cells; otherwise cards are 103
        // px inside 112 px cells.
        int cols = gridColumns(); int cellH = galleryCellHeight(); int cardH = compactTiles ? 56 : 103;
        // Card width shares the gallery width minus 24 px of padding and the 10 px gaps. Example:
        // 390 wide with 2 columns gives (390 - 24 - 10) / 2 = 178.
        int cardW = Math.max(1, (galleryWidth() - 24 - (cols - 1) * 10) / cols);
        int cellW = cardW + 10; int top = 106 - scroll; // first row begins under header
        // The rectangle passed to method_44379 runs from y 100 to field_22790 - 76; every way out
        // of this method ends with method_44380, the empty-list return included.
        context.method_44379(left + 6, 100, right - 6, this.field_22790 - 76);
        if (list.isEmpty()) { centered(context, this.field_22793, "No textures in this category", (left + right) / 2, this.field_22790 / 2, MUTED); context.method_44380(); return; }

        int rows = (list.size() + cols - 1) / cols;
        // Only rows that reach the viewport are drawn. Example: scroll 250 and cell 112 give
        // firstRow 2; at 600 tall lastRow is (600 - 182 + 250) / 112 = 5, so rows 2..5 are laid
        // out.
        int firstRow = Math.max(0, Math.floorDiv(scroll, cellH));
        int lastRow = Math.min(rows - 1, Math.max(firstRow, Math.floorDiv(this.field_22790 - 76 - 106 + scroll, cellH)));
        for (int row = firstRow; row <= lastRow; row++) {
            int y = top + row * cellH;
            for (int col = 0; col < cols; col++) {
                int index = row * cols + col; if (index >= list.size()) break;
                int x = left + 12 + col * cellW; Asset asset = list.get(index); boolean over = UIKit.hit(mouseX, mouseY, x, y, x + cardW, y + cardH);
                // The hit area is held to the clip, so a card's hidden part takes no clicks.
                renderedCardHits.add(new CardHit(x, Math.max(y, 100), x + cardW, Math.min(y + cardH, this.field_22790 - 76), asset));
                if (over) hovered = index;
                boolean chosen = selected.contains(asset);
                UIKit.roundedRect(context, x, y, x + cardW, y + cardH, 11, chosen ? CARD_ACTIVE : (over ? CARD_HOVER : CARD));
                // Example: a 178 px card gets min(68, max(32, 130)) = 68 px previews; compact
                // tiles use 20..28 px.
                int imageSize = compactTiles ? Math.min(28, Math.max(20, cardW - 28)) : Math.min(68, Math.max(32, cardW - 48));
                drawPreview(context, asset, x + (cardW - imageSize) / 2, y + (compactTiles ? 3 : 10), imageSize);
                centered(context, this.field_22793, UIKit.ellipsize(this.field_22793, asset.baseName(), cardW - 14), x + cardW / 2, y + (compactTiles ? 44 : 83), chosen ? TEXT : MUTED);
                if (chosen) UIKit.chip(context, this.field_22793, x + cardW - 13, y + 9, "✓", BLUE, BG);
            }
        }
        context.method_44380();
    }

    private void drawSelectionPanel(class_332 context, int mouseX, int mouseY) {
        // The panel runs down to field_22790 - sideMargin(), but its rows stop above field_22790 -
        // 84 so that the dock drawn afterwards does not cover them.
        int x1 = selectionLeft(); int x2 = this.field_22789 - sideMargin(); int bottom = this.field_22790 - sideMargin();
        UIKit.roundedRect(context, x1, 76, x2, bottom, 13, PANEL);
        String count = Integer.toString(selected.size());
        context.method_51433(this.field_22793, "SELECTED", x1 + 12, 87, TEXT, true);
        context.method_51433(this.field_22793, count, x2 - this.field_22793.method_1727(count) - 12, 88, BLUE, true);

        int listTop = 112;
        int actionTop = this.field_22790 - 84;
        int rowH = 43;
        // Example: at 600 tall the list spans 112..516 and holds (516 - 112 - 4) / 43 = 9 rows.
        int visibleRows = Math.max(1, (actionTop - listTop - 4) / rowH);
        // Clamped here because toggleAsset sets selectionScroll to size - 1, which this turns into
        // the offset that shows the last rows.
        selectionScroll = Math.max(0, Math.min(selectionScroll, Math.max(0, selected.size() - visibleRows)));
        // Copied into a list only so the set can be indexed by position.
        List<Asset> chosen = new ArrayList<>(selected);
        if (chosen.isEmpty()) centered(context, this.field_22793, "No textures selected", (x1 + x2) / 2, 144, MUTED);
        else {
            int end = Math.min(chosen.size(), selectionScroll + visibleRows);
            for (int i = selectionScroll; i < end; i++) {
                Asset asset = chosen.get(i);
                int y = listTop + (i - selectionScroll) * rowH;
                boolean over = UIKit.hit(mouseX, mouseY, x1 + 8, y, x2 - 8, y + 38);
                UIKit.roundedRect(context, x1 + 8, y, x2 - 8, y + 38, 8, over ? CARD_HOVER : CARD);
                drawPreview(context, asset, x1 + 14, y + 7, 24);
                context.method_51433(this.field_22793, UIKit.ellipsize(this.field_22793, asset.baseName(), selectionWidth() - 83), x1 + 46, y + 6, TEXT, false);
                context.method_51433(this.field_22793, UIKit.ellipsize(this.field_22793, asset.category(), selectionWidth() - 83), x1 + 46, y + 21, MUTED, false);
                int removeX1 = x2 - 32;
                UIKit.button(context, this.field_22793, removeX1, y + 7, x2 - 14, y + 31, "×", UIKit.ButtonStyle.SECONDARY,
                        UIKit.hit(mouseX, mouseY, removeX1, y + 7, x2 - 14, y + 31));
                // Remove buttons are recorded per frame like the cards, and method_25402 tests
                // them before the dock and the cards.
                renderedSelectionRemoveHits.add(new CardHit(removeX1, y + 7, x2 - 14, y + 31, asset));
            }
        }
    }

    private int dockTop() { return this.field_22790 - 58; }

    private void drawActionDock(class_332 context, int mouseX, int mouseY) {
        int left = sideMargin();
        int right = this.field_22789 - sideMargin();
        int top = dockTop();
        int bottom = this.field_22790 - sideMargin();
        UIKit.roundedRect(context, left, top, right, bottom, 12, PANEL);
        String[] labels = {"KILL FX", "SETTINGS", "ADD IMAGE", "EDIT PACK", "CREATE PACK"};
        class_1792[] icons = {class_1802.field_8137, class_1802.field_8857, class_1802.field_8143, class_1802.field_8529, class_1802.field_8465};
        int gap = 8;
        // Five buttons share the inner width less four 8 px gaps; the last one stretches to the
        // right edge to absorb the division remainder. Example: 800 wide gives (772 - 24 - 32) / 5
        // = 143 px buttons.
        int buttonW = Math.max(1, (right - left - 24 - gap * 4) / 5);
        int x = left + 12;
        for (int i = 0; i < labels.length; i++) {
            int x2 = i == labels.length - 1 ? right - 12 : x + buttonW;
            boolean over = UIKit.hit(mouseX, mouseY, x, top + 7, x2, bottom - 7);
            // CREATE PACK looks primary only when something is selected, the same condition
            // method_25402 checks before opening NamingScreen.
            UIKit.button(context, this.field_22793, x, top + 7, x2, bottom - 7, "", i == 4 && !selected.isEmpty() ? UIKit.ButtonStyle.PRIMARY : UIKit.ButtonStyle.SECONDARY, over);
            context.method_51427(new class_1799(icons[i]), x + 9, top + 14);
            int labelX = x + 32;
            int labelWidth = Math.max(0, x2 - labelX - 5);
            String shown = UIKit.ellipsize(this.field_22793, labels[i], labelWidth);
            context.method_51433(this.field_22793, shown, labelX, top + 22, over ? TEXT : MUTED, true);
            x = x2 + gap;
        }
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        // Click coordinates go through the same ux/uy projection as drawing; any button other than
        // 0 goes straight to the superclass.
        double x = ux(click.comp_4798()); double y = uy(click.comp_4799()); int button = click.method_74245(); if (button != 0) return super.method_25402(click, doubled);
        // Any press inside the navigation panel arms dragging, including one that also picks a
        // category just below.
        if (x >= sideMargin() && x <= navRight() && y >= 76 && y < this.field_22790 - 70) { draggingCategories = true; categoryDragRemainder = 0.0; }
        // Example: navStep 36 and a click at logical y 180 give row (180 - 108) / 36 = 2, so
        // CATEGORIES[categoryScroll + 2] is chosen.
        if (x >= sideMargin() + 5 && x < navRight() - 5 && y >= 108 && y < 108 + navVisibleCount() * navStep()) {
            int index = categoryScroll + (int)((y - 108) / navStep());
            // Switching category resets the gallery scroll and forces visibleAssets to fetch the
            // new list.
            if (index >= 0 && index < CATEGORIES.length) { category = CATEGORIES[index]; scroll = 0; cachedCategory = ""; return true; }
        }
        for (CardHit hit : renderedSelectionRemoveHits) {
            if (x >= hit.x1() && x < hit.x2() && y >= hit.y1() && y < hit.y2()) {
                // Keeps selectionScroll inside the shrunken set; the draw pass clamps it again
                // against the rows that fit.
                selected.remove(hit.asset()); selectionScroll = Math.min(selectionScroll, Math.max(0, selected.size() - 1)); persistSelection(); return true;
            }
        }
        int dockLeft = sideMargin() + 12; int dockRight = this.field_22789 - sideMargin() - 12; int dockTop = dockTop(); int dockBottom = this.field_22790 - sideMargin();
        if (y >= dockTop + 7 && y < dockBottom - 7 && x >= dockLeft && x < dockRight) {
            int gap = 8;
            // Mirrors the width math of drawActionDock. Example: 800 wide gives dockLeft 26 and a
            // 151 px stride, so x 200 maps to (200 - 26) / 151 = 1, SETTINGS. Clicks in a gap fall
            // to the button on their left, and the clamp to 4 covers the wider last button.
            int buttonW = Math.max(1, (dockRight - dockLeft - gap * 4) / 5);
            int action = Math.min(4, Math.max(0, (int) ((x - dockLeft) / Math.max(1, buttonW + gap))));
            switch (action) {
                case 0 -> this.field_22787.method_1507(new KillEffectScreen());
                case 1 -> this.field_22787.method_1507(new PackMakerSettingsScreen());
                case 2 -> this.field_22787.method_1507(new AddImageScreen());
                // The editor chain is handed this instance as its owner rather than a new screen.
                case 3 -> this.field_22787.method_1507(new PackZipBrowserScreen(this));
                // NamingScreen gets a copy, so later changes to selected do not reach it.
                case 4 -> { if (!selected.isEmpty()) this.field_22787.method_1507(new NamingScreen(new ArrayList<>(selected))); }
                default -> {}
            }
            return true;
        }
        // Cards are tested last, after the navigation, the remove buttons and the dock have had
        // their chance.
        for (CardHit hit : renderedCardHits) {
            if (x >= hit.x1() && x < hit.x2() && y >= hit.y1() && y < hit.y2()) { toggleAsset(hit.asset()); return true; }
        }
        return super.method_25402(click, doubled);
    }

    @Override public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (draggingCategories && click.method_74245() == 0) {
            // deltaY arrives in screen pixels and is divided by uiScale() to match navStep;
            // dragging upward adds to the remainder and scrolls down the list. Example: navStep
            // 36, scale 1 and an upward drag of 80 px give 2 steps and leave 8.
            categoryDragRemainder -= deltaY / uiScale();
            int steps = (int) (categoryDragRemainder / navStep());
            if (steps != 0) {
                categoryScroll = Math.max(0, Math.min(Math.max(0, CATEGORIES.length - navVisibleCount()), categoryScroll + steps));
                categoryDragRemainder -= steps * navStep();
            }
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override public boolean method_25406(class_11909 click) {
        // Ends any drag whatever the button, and any fractional remainder is discarded.
        draggingCategories = false;
        categoryDragRemainder = 0.0;
        return super.method_25406(click);
    }

    private void toggleAsset(Asset a) {
        // Inventory and Custom Glint each allow only one selected texture.
        if (a.category().equals("Inventory")) {
            boolean wasSelected = selected.contains(a);
            selected.removeIf(existing -> existing.category().equals(a.category()));
            if (!wasSelected) selected.add(a);
        } else if (a.category().equals("Custom Glint")) {
            boolean wasSelected = selected.contains(a);
            selected.removeIf(existing -> existing.category().equals("Custom Glint"));
            if (!wasSelected) selected.add(a);
        } else if (selected.contains(a)) selected.remove(a);
        else selected.add(a);
        // The config is rewritten on every toggle.
        persistSelection();
        // Points the side list at its end, where a newly added texture lands; drawSelectionPanel
        // clamps the value to what fits.
        selectionScroll = Math.max(0, selected.size() - 1);
    }

    private void persistSelection() {
        // packSelection is replaced wholesale, in selection order, as "category<TAB>file" using
        // the display category name.
        ElytraxConfig.packSelection.clear();
        for (Asset chosen : selected) ElytraxConfig.packSelection.add(chosen.category() + "\t" + chosen.file());
        ElytraxConfig.save(this.field_22787);
    }

    /**
     * Not an override; method_25401 forwards here with only the vertical amount.
     */
    public boolean mouseScrolled(double x, double y, double vertical) {
        x = ux(x); y = uy(y);
        if (x >= sideMargin() && x <= navRight() && y >= 76 && y < this.field_22790 - 70) {
            // Navigation scrolls two rows per notch in the sign of vertical, clamped so the last
            // rows stay filled.
            categoryScroll = Math.max(0, Math.min(Math.max(0, CATEGORIES.length - navVisibleCount()), categoryScroll - (int) Math.signum(vertical) * 2));
            return true;
        }
        // Gallery scrolling is proportional rather than by sign: a vertical of 1.0 moves 112 px,
        // one full-size row, and 0.5 moves 56.
        if (x >= galleryLeft() && x <= galleryRight() && y >= 114 && y <= this.field_22790 - 20) { scroll -= (int)(vertical * 112); clampScroll(); return true; }
        // The selection list moves one row per notch; drawSelectionPanel re-clamps the offset with
        // its own row count.
        if (x >= selectionLeft() && y >= 112 && y < this.field_22790 - 116) {
            int visible = Math.max(1, (this.field_22790 - 116 - 112 - 4) / 43);
            selectionScroll = Math.max(0, Math.min(Math.max(0, selected.size() - visible), selectionScroll - (int) Math.signum(vertical)));
            return true;
        }
        return false;
    }
    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        return mouseScrolled(x, y, vertical);
    }

    private static void fillRounded(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Fixed 8 px radius; NamingScreen's cards and buttons are drawn through it.
        UIKit.roundedRect(context, x1, y1, x2, y2, 8, color);
    }
    private static void centered(class_332 context, class_327 renderer, String value, int centerX, int y, int color) { UIKit.centered(context, renderer, value, centerX, y, color); }

    /* Maps catalog folder names to display categories and back, so saved
       selections under either name still match. */
    private static String canonicalCategory(String value, String file) {
        // Catalog Misc entries whose file name contains inventory move to Inventory. Example:
        // ("Swords", "a.png") gives Sword, ("Misc", "gui_inventory.png") gives Inventory, and any
        // other folder name passes through unchanged.
        if ("Misc".equals(value) && file.toLowerCase(Locale.ROOT).contains("inventory")) return "Inventory";
        return switch (value) {
            case "Swords" -> "Sword";
            case "Offhand_Sword_Random_Esc" -> "Offhand";
            default -> value;
        };
    }

    private static String rawCategory(String value) {
        // Inverse of canonicalCategory for its two renames only; Inventory has no reverse, so
        // catalog Misc entries are matched by file name in loadCatalog.
        return switch (value) {
            case "Sword" -> "Swords";
            case "Offhand" -> "Offhand_Sword_Random_Esc";
            default -> value;
        };
    }


    private void drawPreview(class_332 context, Asset asset, int x, int y, int size) {
        // Lookup order is the asset's own preview, then the cache by file name. Each frame may
        // start one new request; the card stays empty that frame and fills in once the decode
        // lands in the cache.
        BufferedImage image = asset.preview();
        if (image == null) image = previewCache.get(asset.file());
        // When the per-frame budget is spent or the file is a known miss, image stays null and
        // drawPreviewPixels draws nothing.
        if (image == null && !previewMisses.contains(asset.file()) && previewLoadsThisFrame < 1) {
            previewLoadsThisFrame++;
            // The budget is used up even if requestPreview finds the file already loading.
            requestPreview(this.field_22787, asset, previewCache, previewMisses, previewLoading);
            return;
        }
        drawPreviewPixels(context, image, x, y, size);
    }

    private static void drawPreviewPixels(class_332 context, BufferedImage image, int x, int y, int size) {
        if (image == null || image.getWidth() < 1 || image.getHeight() < 1 || size < 1) return;
        // Fits the longer side to size and scales the other to keep the aspect ratio, then centres
        // the result. Example: a 32x16 image at size 68 draws at 68x34, offset 17 px down.
        int largest = Math.max(image.getWidth(), image.getHeight());
        int drawW = Math.max(1, Math.round((float) (size * image.getWidth()) / largest));
        int drawH = Math.max(1, Math.round((float) (size * image.getHeight()) / largest));
        drawTextureImage(context, image, x + (size - drawW) / 2, y + (size - drawH) / 2, drawW, drawH);
    }

    // Each preview image is uploaded once as a GPU texture and reused on later frames.
    private static void drawTextureImage(class_332 context, BufferedImage image, int x, int y, int drawW, int drawH) {
        if (image == null || image.getWidth() < 1 || image.getHeight() < 1 || drawW < 1 || drawH < 1) return;
        // Textures are found by image object. On a miss the image is PNG-encoded, read back
        // through class_1011.method_49277, wrapped in class_1043 and registered under a
        // ralberio:preview/ id built from the image's identity hash code.
        class_2960 textureId = GPU_PREVIEW_TEXTURES.get(image);
        if (textureId == null) {
            try (ByteArrayOutputStream png = new ByteArrayOutputStream()) {
                // If no PNG writer handles the image, nothing is drawn and nothing is cached, so
                // the next frame tries again.
                if (!ImageIO.write(image, "png", png)) return;
                class_1011 nativeImage = class_1011.method_49277(png.toByteArray());
                class_1043 texture = new class_1043(() -> "elytrax_preview", nativeImage);
                textureId = class_2960.method_60655("ralberio", "preview/" + Integer.toHexString(System.identityHashCode(image)));
                class_310.method_1551().method_1531().method_4616(textureId, texture);
                GPU_PREVIEW_TEXTURES.put(image, textureId);
            } catch (Exception ignored) { return; }
        }
        // The image's own width and height are passed as the last two arguments, next to the
        // scaled draw size.
        context.method_25290(class_10799.field_56883, textureId, x, y, 0.0F, 0.0F, drawW, drawH, image.getWidth(), image.getHeight());
    }

    // Downsamples to at most 128px at read time; oversized headers are rejected
    // before the image is decoded.
    private static BufferedImage readPreview(InputStream input) throws Exception {
        // Reads only the header sizes first, so images over 16384 px on a side or over 16,777,216
        // pixels (4096 x 4096) return null without their pixel data being decoded. Null also comes
        // back for a stream no ImageIO reader accepts.
        try (ImageInputStream stream = ImageIO.createImageInputStream(input)) {
            if (stream == null) return null;
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) return null;
            ImageReader reader = readers.next();
            try {
                // seekForwardOnly and ignoreMetadata are both set, and only image index 0 is read.
                reader.setInput(stream, true, true);
                int sourceWidth = reader.getWidth(0);
                int sourceHeight = reader.getHeight(0);
                if (sourceWidth < 1 || sourceHeight < 1 || sourceWidth > 16384 || sourceHeight > 16384
                        || (long) sourceWidth * sourceHeight > 16_777_216L) return null;
                BufferedImage source = reader.read(0);
                if (source == null) return null;
                int largest = Math.max(source.getWidth(), source.getHeight());
                // Images up to 128 px on their longer side are returned as decoded.
                if (largest <= 128) return source;
                // Example: 512x256 gives scale 0.25 and a 128x64 ARGB copy; nearest-neighbour
                // sampling keeps hard pixel edges.
                double scale = 128.0 / largest;
                int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
                int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
                BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = result.createGraphics();
                graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                // Thumbnails favor speed over quality.
                graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
                graphics.drawImage(source, 0, 0, w, h, null);
                graphics.dispose();
                // The full-size source is flushed once copied; only the small copy is kept.
                source.flush();
                return result;
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * Static so NamingScreen can reuse it with its own cache, miss and loading collections.
     */
    private static void requestPreview(class_310 client, Asset asset, Map<String, BufferedImage> cache,
                                       Set<String> misses, Set<String> loading) {
        // loading.add returns false for a file already in flight, which ends the call here.
        if (!loading.add(asset.file())) return;
        class_3298 bundledResource = null;
        if (!asset.custom()) {
            // Bundled textures are looked up on the calling thread; only opening and decoding the
            // stream run on PREVIEW_EXECUTOR. A lookup that throws or finds nothing leaves
            // resource null, and the task then records a miss.
            try { bundledResource = client.method_1478().method_14486(asset.texture()).orElse(null); } catch (Exception ignored) {}
        }
        class_3298 resource = bundledResource;
        PREVIEW_EXECUTOR.execute(() -> {
            BufferedImage decoded = null;
            try {
                if (asset.custom()) {
                    try (InputStream input = Files.newInputStream(asset.customPath())) { decoded = readPreview(input); }
                } else if (resource != null) {
                    try (InputStream input = resource.method_14482()) { decoded = readPreview(input); }
                }
            } catch (Exception ignored) {}
            BufferedImage result = decoded;
            // The three collections are only updated inside this execute callback, never on the
            // decoder thread. A null result, whether from an exception, a missing resource or a
            // rejected size, becomes a miss.
            client.execute(() -> {
                loading.remove(asset.file());
                if (result == null) misses.add(asset.file());
                else cache.put(asset.file(), result);
            });
        });
    }

    /**
     * Each constructor here passes preview as null, so thumbnails come from the caches; customPath
     * is null for bundled catalog textures.
     */
    private record Asset(String category, String file, Path customPath, BufferedImage preview, String displayName) {
        Asset(String category, String file) { this(category, file, null, null, displayNameFor(file)); }
        /**
         * Custom files default to the Draw category.
         */
        static Asset custom(Path path) { return custom(path, "Draw"); }
        static Asset custom(Path path, String category) {
            String file = path.getFileName().toString();
            return new Asset(category, file, path, null, displayNameFor(file));
        }
        boolean custom() { return customPath != null; }
        /**
         * Bundled textures resolve under ralberio:source-pack/images/, keeping any
         * subfolder that file contains.
         */
        class_2960 texture() { return class_2960.method_60655("ralberio", "source-pack/images/" + file); }
        /**
         * Builds the label shown on cards. Example: "imported_my_pic_" followed by 32 hex digits
         * and ".png" becomes "my_pic", and "12345678901234_sword.png" becomes "sword"; any
         * character other than letters, digits, dot, underscore and hyphen turns into an
         * underscore.
         */
        private static String displayNameFor(String file) {
            String display = file.replace('\\', '/');
            int slash = display.lastIndexOf('/'); if (slash >= 0) display = display.substring(slash + 1);
            int dot = display.lastIndexOf('.'); String stem = dot > 0 ? display.substring(0, dot) : display;
            stem = stem.replaceFirst("^imported_", "").replaceFirst("_[a-fA-F0-9]{32}$", "");
            stem = stem.replaceFirst("^drawn_[a-fA-F0-9]{32}$", "Drawn Item");
            return stem.replaceFirst("^\\d{14,}_", "").replaceAll("[^a-zA-Z0-9._-]", "_");
        }
        String baseName() { return displayName; }
    }

    /**
     * Rectangle whose x2 and y2 are exclusive in the click tests, tied to the asset it acts on.
     */
    private record CardHit(int x1, int y1, int x2, int y2, Asset asset) { }

    /**
     * Lists the .zip files of one folder and opens the chosen one in PackEditorScreen; owner is
     * where BACK returns.
     */
    private final class PackZipBrowserScreen extends class_437 {
        /**
         * Listing stops after this many ZIPs and sorting happens afterwards, so a larger folder
         * shows whichever 2,000 the directory stream yielded first.
         */
        private static final int MAX_PACKS = 2_000;
        private final class_437 owner;
        private Path directory;
        private List<Path> packs = List.of();
        private int scroll;
        private boolean loading;
        private String status = "";

        PackZipBrowserScreen(class_437 owner) {
            super(class_2561.method_43470("Edit Resource Pack"));
            this.owner = owner;
            Path home = Path.of(System.getProperty("user.home", ".")).toAbsolutePath().normalize();
            Path resourcePacks = class_310.method_1551().field_1697.toPath().resolve("resourcepacks").toAbsolutePath().normalize();
            // Starts in the game folder's resourcepacks when that exists, otherwise in the user
            // home.
            directory = Files.isDirectory(resourcePacks) ? resourcePacks : home;
        }

        @Override protected void method_25426() { scan(); }

        private void scan() {
            // The folder is captured before the background scan, and the result is applied only if
            // the browser still points at it, so a scan of a folder already left is dropped. Two
            // scans of the same folder both apply, in the order they finish.
            Path requested = directory;
            loading = true;
            status = "Loading packs…";
            PREVIEW_EXECUTOR.execute(() -> {
                List<Path> found = new ArrayList<>();
                String message;
                try (DirectoryStream<Path> children = Files.newDirectoryStream(requested)) {
                    for (Path child : children) {
                        String name = child.getFileName() == null ? "" : child.getFileName().toString().toLowerCase(Locale.ROOT);
                        // Only regular files ending in .zip count; subfolders are not listed, so
                        // moving between folders is by HOME and UP only.
                        if (!Files.isRegularFile(child) || !name.endsWith(".zip")) continue;
                        found.add(child);
                        if (found.size() >= MAX_PACKS) break;
                    }
                    found.sort(Comparator.comparing(p -> p.getFileName().toString().toLowerCase(Locale.ROOT)));
                    message = found.isEmpty() ? "No .zip resource packs found in this folder." : "";
                } catch (Exception e) {
                    message = "Cannot open folder: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                }
                List<Path> result = List.copyOf(found);
                String resultMessage = message;
                field_22787.execute(() -> { if (requested.equals(directory)) { packs = result; status = resultMessage; loading = false; scroll = 0; } });
            });
        }

        private int top() { return 120; }
        /**
         * The list area is at least 24 px tall, with rows 26 px apart.
         */
        private int bottom() { return Math.max(top() + 24, field_22790 - 92); }
        private int visible() { return Math.max(1, (bottom() - top()) / 26); }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "EDIT AN EXISTING PACK", 44, 44, BLUE, true);
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, directory.toString(), this.field_22789 - 92), 44, 65, TEXT, false);
            UIKit.button(context, field_22793, 34, 82, 122, 108, "HOME", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 34, 82, 122, 108));
            UIKit.button(context, field_22793, 130, 82, 218, 108, "UP", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 130, 82, 218, 108));
            UIKit.button(context, field_22793, 226, 82, 332, 108, "REFRESH", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 226, 82, 332, 108));
            // first stays inside the list even if scroll is stale; clicks use scroll directly,
            // which matches whenever mouseScrolled has clamped it.
            int first = Math.min(scroll, Math.max(0, packs.size() - 1));
            int end = Math.min(packs.size(), first + visible());
            for (int i = first; i < end; i++) {
                int y = top() + (i - first) * 26;
                boolean over = mx >= 34 && mx < this.field_22789 - 34 && my >= y && my < y + 24;
                UIKit.roundedRect(context, 34, y, this.field_22789 - 34, y + 24, 5, over ? CARD_HOVER : CARD);
                context.method_51433(field_22793, UIKit.ellipsize(field_22793, packs.get(i).getFileName().toString(), this.field_22789 - 150), 44, y + 8, TEXT, false);
                context.method_51433(field_22793, "OPEN", this.field_22789 - 88, y + 8, 0xFF6BE6A8, false);
            }
            if (loading) context.method_51433(field_22793, "Loading…", 44, this.field_22790 - 78, MUTED, false);
            else if (!status.isEmpty()) context.method_51433(field_22793, UIKit.ellipsize(field_22793, status, this.field_22789 - 190), 44, this.field_22790 - 78, status.startsWith("Cannot") ? UIKit.RED : MUTED, false);
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 150, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26));
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            // Only button 0 acts, and every click is reported as handled.
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26)) { field_22787.method_1507(owner); return true; }
            if (UIKit.hit(mx, my, 34, 82, 122, 108)) { directory = Path.of(System.getProperty("user.home", ".")).toAbsolutePath().normalize(); scan(); return true; }
            // UP at a filesystem root, where getParent returns null, does nothing.
            if (UIKit.hit(mx, my, 130, 82, 218, 108)) { Path parent = directory.getParent(); if (parent != null) { directory = parent; scan(); } return true; }
            if (UIKit.hit(mx, my, 226, 82, 332, 108)) { scan(); return true; }
            // Rows ignore clicks while a scan is running, because packs may be about to change.
            if (mx >= 34 && mx < this.field_22789 - 34 && my >= top() && my < bottom() && !loading) {
                int index = scroll + (int) ((my - top()) / 26);
                if (index >= 0 && index < packs.size()) field_22787.method_1507(new PackEditorScreen(packs.get(index)));
            }
            return true;
        }

        public boolean mouseScrolled(double mx, double my, double vertical) {
            // Three rows per notch, bounded so the last page stays full.
            if (my >= top() && my < bottom())
                scroll = Math.max(0, Math.min(Math.max(0, packs.size() - visible()), scroll - (int) Math.signum(vertical) * 3));
            return true;
        }
        @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { return mouseScrolled(mx, my, vertical); }
    }

    /**
     * Lists the image entries of one pack ZIP, collects replacement bytes per entry name, and
     * writes an _edited copy with those bytes substituted; the source ZIP is only ever opened for
     * reading.
     */
    private final class PackEditorScreen extends class_437 {
        private final Path sourcePack;
        private List<String> textureEntries = List.of();
        /**
         * Entry name to new file bytes; keys are exact entry names from the ZIP, so they match
         * entry.getName() when the copy is written.
         */
        private final Map<String, byte[]> replacements = new LinkedHashMap<>();
        private int selectedIndex = -1;
        private int scroll;
        /**
         * Bumped whenever a preview is requested or set, so a decode that finishes after a newer
         * request is discarded.
         */
        private int previewGeneration;
        private BufferedImage currentTexturePreview;
        private boolean previewLoading;
        private boolean loading, saving, opened;
        private String status = "Reading pack…";

        PackEditorScreen(Path sourcePack) {
            super(class_2561.method_43470("Pack Editor"));
            this.sourcePack = sourcePack;
        }

        @Override protected void method_25426() {
            // The pack is read when the editor first opens; coming back from a picker keeps the
            // list, the selection and the status.
            if (opened) return;
            // method_25426 runs again each time a picker or file browser switches back to this
            // screen; the flag keeps the ZIP from being re-read and the list, selection and
            // replacements from resetting.
            opened = true;
            loading = true;
            PREVIEW_EXECUTOR.execute(() -> {
                List<String> found = new ArrayList<>();
                try (ZipFile zip = new ZipFile(sourcePack.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName().toLowerCase(Locale.ROOT);
                        // Kept entries are files under assets/ ending in .png, .jpg or .jpeg,
                        // compared in lower case; the stored name keeps its case as written in the
                        // ZIP because ZipFile.getEntry needs it exactly.
                        if (!entry.isDirectory() && name.startsWith("assets/")
                                && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")))
                            found.add(entry.getName());
                    }
                    found.sort(String.CASE_INSENSITIVE_ORDER);
                    String message = found.isEmpty() ? "No editable texture files found." : "Select a texture, then choose REPLACE.";
                    field_22787.execute(() -> {
                        textureEntries = List.copyOf(found);
                        status = message;
                        loading = false;
                        if (!textureEntries.isEmpty()) {
                            selectedIndex = 0;
                            // The first texture is selected and its preview decoded as soon as the
                            // list arrives.
                            loadCurrentTexturePreview(textureEntries.get(0));
                        }
                    });
                } catch (Exception e) {
                    field_22787.execute(() -> {
                        status = "Could not read pack: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                        loading = false;
                    });
                }
            });
        }

        private int top() { return 104; }
        /**
         * List rows sit 24 px apart in the area left of the right-hand panel, where x is below
         * field_22789 - 330.
         */
        private int bottom() { return Math.max(top() + 24, field_22790 - 94); }
        private int visible() { return Math.max(1, (bottom() - top()) / 24); }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "PACK EDITOR", 44, 44, BLUE, true);
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, sourcePack.getFileName().toString(), this.field_22789 - 92), 44, 65, TEXT, false);

            int first = Math.min(scroll, Math.max(0, textureEntries.size() - 1));
            int end = Math.min(textureEntries.size(), first + visible());
            for (int i = first; i < end; i++) {
                int y = top() + (i - first) * 24;
                boolean active = i == selectedIndex;
                boolean over = mx >= 34 && mx < this.field_22789 - 330 && my >= y && my < y + 22;
                UIKit.roundedRect(context, 34, y, this.field_22789 - 330, y + 22, 4,
                        active ? UIKit.BLUE_DIM : (over ? CARD_HOVER : CARD));
                // A replaced row ends in MODIFIED, so its name gets a shorter ellipsis.
                boolean modified = replacements.containsKey(textureEntries.get(i));
                context.method_51433(field_22793, UIKit.ellipsize(field_22793, textureEntries.get(i), this.field_22789 - (modified ? 440 : 420)),
                        44, y + 7, active ? TEXT : MUTED, false);
                if (modified) {
                    context.method_51433(field_22793, "MODIFIED", this.field_22789 - 386, y + 7,
                            UIKit.GOLD, false);
                }
            }

            int panelX = this.field_22789 - 310;
            UIKit.roundedRect(context, panelX, top(), this.field_22789 - 34, bottom(), 8, CARD);
            context.method_51433(field_22793, "TEXTURE EDITOR", panelX + 18, top() + 24, BLUE, true);
            String chosen = selectedIndex >= 0 && selectedIndex < textureEntries.size() ? textureEntries.get(selectedIndex) : "No texture selected";
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, chosen, 240), panelX + 18, top() + 48, TEXT, false);

            context.method_51433(field_22793, "CURRENT TEXTURE", panelX + 18, top() + 72, MUTED, true);
            int previewSize = 82;
            // Centres the 82 px preview in the panel but keeps it at least 18 px from the panel's
            // left edge.
            int previewX = panelX + Math.max(18, (this.field_22789 - 34 - panelX - previewSize) / 2);
            int previewY = top() + 88;
            UIKit.roundedRect(context, previewX, previewY, previewX + previewSize, previewY + previewSize, 6, 0xFF101725);
            UIKit.roundedRectOutline(context, previewX, previewY, previewX + previewSize, previewY + previewSize, 6, UIKit.BORDER, 1);
            if (currentTexturePreview != null) {
                drawPreviewPixels(context, currentTexturePreview, previewX + 5, previewY + 5, previewSize - 10);
            } else {
                // LOADING covers both the ZIP listing and a pending preview; once both have ended
                // without an image, NO PREVIEW shows.
                centered(context, field_22793, loading || previewLoading ? "LOADING" : "NO PREVIEW",
                        previewX + previewSize / 2, previewY + previewSize / 2 - 4, MUTED);
            }
            int replaceY = top() + 176;
            int fileX = this.field_22789 - 142;
            // The replacement buttons only show hover while a texture is selected and no save
            // runs, the same conditions method_25402 checks.
            UIKit.button(context, field_22793, panelX + 18, replaceY, fileX - 8, replaceY + 34, "CHOOSE MOD TEXTURE", UIKit.ButtonStyle.PRIMARY,
                    selectedIndex >= 0 && !saving && UIKit.hit(mx, my, panelX + 18, replaceY, fileX - 8, replaceY + 34));
            UIKit.button(context, field_22793, fileX, replaceY, this.field_22789 - 34, replaceY + 34, "BROWSE FILE…", UIKit.ButtonStyle.SECONDARY,
                    selectedIndex >= 0 && !saving && UIKit.hit(mx, my, fileX, replaceY, this.field_22789 - 34, replaceY + 34));

            if (!status.isEmpty()) context.method_51433(field_22793, UIKit.ellipsize(field_22793, status, this.field_22789 - 90), 44, this.field_22790 - 78, status.startsWith("Could") ? UIKit.RED : MUTED, false);
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 150, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26));
            // Hover is suppressed while saving; the click handler additionally requires at least
            // one replacement.
            UIKit.button(context, field_22793, this.field_22789 - 270, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26,
                    saving ? "SAVING…" : "SAVE EDITED COPY", UIKit.ButtonStyle.PRIMARY,
                    !saving && UIKit.hit(mx, my, this.field_22789 - 270, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26));
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            // BACK builds a fresh browser owned by the outer PackMakerScreen instead of returning
            // to the earlier browser instance, so its folder starts again from the default.
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26)) {
                field_22787.method_1507(new PackZipBrowserScreen(PackMakerScreen.this));
                return true;
            }
            // Row clicks are ignored while the entry list is still loading.
            if (mx >= 34 && mx < this.field_22789 - 330 && my >= top() && my < bottom() && !loading) {
                int i = scroll + (int) ((my - top()) / 24);
                if (i >= 0 && i < textureEntries.size()) {
                    selectedIndex = i;
                    loadCurrentTexturePreview(textureEntries.get(i));
                }
                return true;
            }
            int panelX = this.field_22789 - 310;
            int replaceY = top() + 176;
            int fileX = this.field_22789 - 142;
            if (UIKit.hit(mx, my, panelX + 18, replaceY, fileX - 8, replaceY + 34) && selectedIndex >= 0 && !saving) {
                // The target entry name is fixed when the picker opens.
                field_22787.method_1507(new ModTexturePickerScreen(this, textureEntries.get(selectedIndex)));
                return true;
            }
            if (UIKit.hit(mx, my, fileX, replaceY, this.field_22789 - 34, replaceY + 34) && selectedIndex >= 0 && !saving) {
                // ImageFileBrowserScreen switches back to this screen before invoking
                // replaceTexture with the chosen file.
                field_22787.method_1507(new ImageFileBrowserScreen(this, this::replaceTexture));
                return true;
            }
            // Saving does nothing until at least one replacement exists, and is refused while a
            // save is already running.
            if (UIKit.hit(mx, my, this.field_22789 - 270, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26) && !saving && !replacements.isEmpty()) {
                saveCopy();
                return true;
            }
            return true;
        }

        /**
         * Used by ModTexturePickerScreen. The chosen asset's bytes are stored unchanged;
         * readPreview only produces a thumbnail, and a null preview still lets the replacement
         * stand.
         */
        private void replaceTextureFromMod(Asset asset, String entry) {
            status = "Applying mod texture…";
            PREVIEW_EXECUTOR.execute(() -> {
                try {
                    byte[] value;
                    if (asset.custom()) {
                        value = Files.readAllBytes(asset.customPath());
                    } else {
                        class_3298 resource = field_22787.method_1478().method_14486(asset.texture())
                                .orElseThrow(() -> new IOException("The selected mod texture is unavailable."));
                        try (InputStream input = resource.method_14482()) { value = input.readAllBytes(); }
                    }
                    // Rejects empty data and anything over 33,554,432 bytes (32 MiB); the
                    // exception message ends up in status.
                    if (value.length == 0 || value.length > 32 * 1024 * 1024) throw new IOException("The selected texture is empty or too large.");
                    BufferedImage preview;
                    try (ByteArrayInputStream input = new ByteArrayInputStream(value)) { preview = readPreview(input); }
                    field_22787.execute(() -> {
                        // Replacement and preview are applied in the execute callback; entry was
                        // passed in, so a later change of selection does not redirect it.
                        replacements.put(entry, value);
                        setCurrentTexturePreview(entry, preview);
                        status = "Mod texture applied. Save an edited copy when finished.";
                    });
                } catch (Exception e) {
                    field_22787.execute(() -> status = "Could not use mod texture: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage()));
                }
            });
        }

        /**
         * Unlike the mod path, a browsed file is decoded and re-encoded as PNG, so any format
         * ImageIO reads is stored as PNG bytes under the selected entry's name.
         */
        private void replaceTexture(File file) {
            status = "Importing replacement…";
            // The entry is read before the background task starts, so changing the selection
            // during the import does not change the target.
            String entry = textureEntries.get(selectedIndex);
            PREVIEW_EXECUTOR.execute(() -> {
                try {
                    BufferedImage image = readImportImage(file);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (!ImageIO.write(image, "png", bytes)) throw new IOException("PNG encoding is unavailable");
                    image.flush();
                    byte[] value = bytes.toByteArray();
                    BufferedImage preview;
                    try (ByteArrayInputStream input = new ByteArrayInputStream(value)) {
                        preview = PackMakerScreen.readPreview(input);
                    }
                    field_22787.execute(() -> {
                        replacements.put(entry, value);
                        setCurrentTexturePreview(entry, preview);
                        status = "Replacement ready. Save an edited copy when finished.";
                        // Switching to this screen again reruns method_25426, which returns early
                        // because opened is already set.
                        field_22787.method_1507(this);
                    });
                } catch (Exception e) {
                    field_22787.execute(() -> {
                        status = "Could not replace texture: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                        field_22787.method_1507(this);
                    });
                }
            });
        }

        /**
         * Rejects sizes over 8192 px per side or 16,777,216 pixels from the header before
         * decoding; the exception messages become the status text.
         */
        private BufferedImage readImportImage(File file) throws Exception {
            try (ImageInputStream stream = ImageIO.createImageInputStream(file)) {
                if (stream == null) throw new IOException("This image format could not be read.");
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                if (!readers.hasNext()) throw new IOException("This image format is unsupported.");
                ImageReader reader = readers.next();
                try {
                    reader.setInput(stream, true, true);
                    int w = reader.getWidth(0), h = reader.getHeight(0);
                    if (w < 1 || h < 1 || w > 8192 || h > 8192 || (long) w * h > 16_777_216L)
                        throw new IOException("Image dimensions are too large.");
                    BufferedImage decodedImage = reader.read(0);
                    if (decodedImage == null) throw new IOException("This image format could not be read.");
                    return decodedImage;
                } finally { reader.dispose(); }
            }
        }

        /**
         * Lower-cases, turns disallowed characters into underscores, collapses ".." runs and
         * strips leading dots; a blank result falls back to the default. Example: saveCopy turns
         * "My Pack.zip" into "My Pack_edited.zip", which becomes "my_pack_edited.zip".
         */
        private static String safePackName(String s) {
            String value = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
            while (value.contains("..")) value = value.replace("..", "_");
            while (value.startsWith(".")) value = value.substring(1);
            return value.isBlank() ? "elytrax_edited_pack.zip" : value;
        }

        private void loadCurrentTexturePreview(String entry) {
            // The generation is taken before the current image is flushed, so any earlier decode
            // still running will find a newer number and discard its result.
            int generation = ++previewGeneration;
            previewLoading = true;
            if (currentTexturePreview != null) { currentTexturePreview.flush(); currentTexturePreview = null; }
            // Replacement bytes are read on this thread; the background task decodes them or, when
            // none exist, the entry straight from the ZIP, opening the file each time.
            byte[] replacement = replacements.get(entry);
            PREVIEW_EXECUTOR.execute(() -> {
                BufferedImage preview = null;
                try {
                    if (replacement != null) {
                        try (ByteArrayInputStream input = new ByteArrayInputStream(replacement)) { preview = readPreview(input); }
                    } else {
                        try (ZipFile zip = new ZipFile(sourcePack.toFile())) {
                            ZipEntry texture = zip.getEntry(entry);
                            if (texture != null) try (InputStream input = zip.getInputStream(texture)) { preview = readPreview(input); }
                        }
                    }
                } catch (Exception ignored) { }
                BufferedImage result = preview;
                field_22787.execute(() -> {
                    String selectedEntry = selectedIndex >= 0 && selectedIndex < textureEntries.size()
                            ? textureEntries.get(selectedIndex) : "";
                    // A result is dropped and flushed if a newer request started or the selection
                    // moved; previewLoading is then left for that newer request to clear.
                    if (generation != previewGeneration || !entry.equals(selectedEntry)) {
                        if (result != null) result.flush();
                        return;
                    }
                    currentTexturePreview = result;
                    previewLoading = false;
                });
            });
        }

        private void setCurrentTexturePreview(String entry, BufferedImage preview) {
            String selectedEntry = selectedIndex >= 0 && selectedIndex < textureEntries.size()
                    ? textureEntries.get(selectedIndex) : "";
            // Bumping the generation stops an older ZIP decode of the same entry from overwriting
            // the new preview when it finishes. If the entry is no longer selected the image is
            // flushed; selecting it later decodes from replacements.
            if (entry.equals(selectedEntry)) {
                previewGeneration++;
                previewLoading = false;
                if (currentTexturePreview != null) currentTexturePreview.flush();
                currentTexturePreview = preview;
            } else if (preview != null) {
                preview.flush();
            }
        }

        private void saveCopy() {
            // saving blocks both replacement buttons and a second save until the task reports
            // back.
            saving = true;
            status = "Writing edited copy…";
            // Output goes to resourcepacks as <name>_edited.zip after safePackName, and the .tmp
            // sibling beside it is written first.
            String base = sourcePack.getFileName().toString().replaceFirst("(?i)\\.zip$", "") + "_edited.zip";
            Path out = field_22787.field_1697.toPath().resolve("resourcepacks").resolve(safePackName(base));
            Path temp = out.resolveSibling(out.getFileName() + ".tmp");
            // A snapshot of replacements, so edits made while saving do not mix into this write.
            Map<String, byte[]> changes = new LinkedHashMap<>(replacements);
            EXPORT_EXECUTOR.execute(() -> {
                try {
                    Files.createDirectories(out.getParent());
                    try (ZipFile zip = new ZipFile(sourcePack.toFile());
                         ZipOutputStream output = new ZipOutputStream(Files.newOutputStream(temp))) {
                        Enumeration<? extends ZipEntry> entries = zip.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry entry = entries.nextElement();
                            // Each entry is rewritten under its name only, with fresh metadata, in
                            // the source's order; directory entries carry no data, and names
                            // without a replacement stream their source bytes.
                            ZipEntry copy = new ZipEntry(entry.getName());
                            output.putNextEntry(copy);
                            byte[] replacement = changes.get(entry.getName());
                            if (replacement != null) {
                                output.write(replacement);
                            } else if (!entry.isDirectory()) {
                                try (InputStream input = zip.getInputStream(entry)) { input.transferTo(output); }
                            }
                            output.closeEntry();
                        }
                    }
                    try {
                        // Atomic replace when the filesystem supports it, otherwise a plain
                        // replacing move.
                        Files.move(temp, out, StandardCopyOption.REPLACE_EXISTING,
                                StandardCopyOption.ATOMIC_MOVE);
                    } catch (AtomicMoveNotSupportedException ignored) {
                        Files.move(temp, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    field_22787.execute(() -> {
                        saving = false;
                        status = "Saved " + out.getFileName() + " to resourcepacks.";
                        field_22787.method_1507(new DoneScreen(out.getFileName().toString()));
                    });
                } catch (Exception e) {
                    // On any failure the temp file is removed and the reason goes to status;
                    // saving is cleared in both outcomes.
                    try { Files.deleteIfExists(temp); } catch (Exception ignored) {}
                    field_22787.execute(() -> {
                        saving = false;
                        status = "Could not save pack: " + (e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
                    });
                }
            });
        }

        public boolean mouseScrolled(double mx, double my, double vertical) {
            // Scrolls only over the list column, three rows per notch.
            if (mx < this.field_22789 - 330 && my >= top() && my < bottom())
                scroll = Math.max(0, Math.min(Math.max(0, textureEntries.size() - visible()), scroll - (int) Math.signum(vertical) * 3));
            return true;
        }
        @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { return mouseScrolled(mx, my, vertical); }
    }

    /**
     * Grid of every catalog and custom asset, filtered by a search box; a click passes the asset
     * to the editor for targetEntry and returns there.
     */
    private final class ModTexturePickerScreen extends class_437 {
        private final PackEditorScreen editor;
        private final String targetEntry;
        private final List<Asset> matches = new ArrayList<>();
        private class_342 search;
        private int scroll;
        private String status = "Click a mod texture to replace the selected archive texture.";

        ModTexturePickerScreen(PackEditorScreen editor, String targetEntry) {
            super(class_2561.method_43470("Choose Mod Texture"));
            this.editor = editor;
            this.targetEntry = targetEntry;
        }

        @Override protected void method_25426() {
            // The search field is rebuilt on each initialisation and limited to 100 characters;
            // every edit resets scroll and refilters.
            search = new class_342(field_22793, 34, 82, Math.max(140, this.field_22789 - 188), 22, class_2561.method_43470("Search mod textures"));
            search.method_1880(100);
            search.method_47404(class_2561.method_43470("Search textures by name or category…"));
            search.method_1863(value -> { scroll = 0; refreshMatches(); });
            method_37063(search);
            refreshMatches();
        }

        private void refreshMatches() {
            matches.clear();
            String query = search == null ? "" : search.method_1882().trim().toLowerCase(Locale.ROOT);
            for (Asset asset : PackMakerScreen.this.assets) {
                // Matches when the lower-case query appears in the display name or the category;
                // an empty query keeps every asset.
                if (!query.isEmpty() && !asset.baseName().toLowerCase(Locale.ROOT).contains(query)
                        && !asset.category().toLowerCase(Locale.ROOT).contains(query)) continue;
                matches.add(asset);
            }
            // scroll counts grid rows. Example: 30 matches in 4 columns make 8 rows; with 3 rows
            // visible the offset is kept within 0..5.
            scroll = Math.max(0, Math.min(scroll, Math.max(0, (matches.size() + columns() - 1) / columns() - visibleRows())));
        }

        /**
         * Example: 500 wide gives (500 - 68) / 104 = 4 columns, each (432 - 24) / 4 = 102 px.
         */
        private int columns() { return Math.max(1, Math.min(4, (this.field_22789 - 68) / 104)); }
        private int cardWidth() { return (this.field_22789 - 68 - (columns() - 1) * 8) / columns(); }
        private int top() { return 120; }
        private int bottom() { return Math.max(top() + 96, this.field_22790 - 72); }
        private int rowHeight() { return 104; }
        private int visibleRows() { return Math.max(1, (bottom() - top()) / rowHeight()); }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            // This screen draws through the outer drawPreview and its caches while the outer
            // render is not running, so the shared one-per-frame budget is reset here.
            previewLoadsThisFrame = 0;
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "CHOOSE A TEXTURE FROM THE MOD", 44, 42, BLUE, true);
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, "Replacing: " + targetEntry, this.field_22789 - 92), 44, 62, TEXT, false);
            search.method_25394(context, mx, my, delta);
            UIKit.button(context, field_22793, this.field_22789 - 144, 80, this.field_22789 - 34, 106, "CLOSE", UIKit.ButtonStyle.SECONDARY,
                    UIKit.hit(mx, my, this.field_22789 - 144, 80, this.field_22789 - 34, 106));

            int first = scroll * columns();
            int end = Math.min(matches.size(), first + visibleRows() * columns());
            int cardWidth = cardWidth();
            for (int i = first; i < end; i++) {
                int col = (i - first) % columns();
                int row = (i - first) / columns();
                int x = 34 + col * (cardWidth + 8);
                int y = top() + row * rowHeight();
                Asset asset = matches.get(i);
                boolean over = mx >= x && mx < x + cardWidth && my >= y && my < y + 96;
                UIKit.roundedRect(context, x, y, x + cardWidth, y + 96, 8, over ? CARD_HOVER : CARD);
                // Previews are at most 56 px and shrink with narrow cards.
                int previewSize = Math.min(56, cardWidth - 12);
                PackMakerScreen.this.drawPreview(context, asset, x + (cardWidth - previewSize) / 2, y + 4, previewSize);
                centered(context, field_22793, UIKit.ellipsize(field_22793, asset.baseName(), cardWidth - 10), x + cardWidth / 2, y + 66, TEXT);
                centered(context, field_22793, UIKit.ellipsize(field_22793, asset.category(), cardWidth - 10), x + cardWidth / 2, y + 80, MUTED);
            }
            String count = matches.size() + " textures" + (search.method_1882().isBlank() ? " in this mod" : " found");
            context.method_51433(field_22793, count, this.field_22789 - 140, this.field_22790 - 76, MUTED, false);
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, status, this.field_22789 - 190), 44, this.field_22790 - 76, MUTED, false);
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 144, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY,
                    UIKit.hit(mx, my, 34, this.field_22790 - 58, 144, this.field_22790 - 26));
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            // The search field sees the click first; method_25395 then receives either the field
            // or null.
            if (search.method_25402(click, doubled)) { method_25395(search); return true; }
            method_25395(null);
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 144, this.field_22790 - 26) || UIKit.hit(mx, my, this.field_22789 - 144, 80, this.field_22789 - 34, 106)) {
                field_22787.method_1507(editor); return true;
            }
            if (mx >= 34 && mx < this.field_22789 - 34 && my >= top() && my < bottom()) {
                // Example: 102 px cards and a click at x 260 give column (260 - 34) / 110 = 2;
                // clicks beyond the last column fail col < columns().
                int col = (int) ((mx - 34) / (cardWidth() + 8));
                int row = (int) ((my - top()) / rowHeight());
                int index = (scroll + row) * columns() + col;
                if (col < columns() && index >= 0 && index < matches.size()) {
                    // The editor applies the texture in the background; switching back shows its
                    // status while that runs.
                    editor.replaceTextureFromMod(matches.get(index), targetEntry);
                    field_22787.method_1507(editor);
                }
                return true;
            }
            return true;
        }

        @Override public boolean method_25404(class_11908 input) {
            // Keys go to the search field first; key code 256 returns to the editor.
            if (search.method_25404(input)) return true;
            if (input.comp_4795() == 256) { field_22787.method_1507(editor); return true; }
            return super.method_25404(input);
        }

        @Override public boolean method_25400(class_11905 input) { return search.method_25400(input) || super.method_25400(input); }

        public boolean mouseScrolled(double mx, double my, double vertical) {
            // Two grid rows per notch, bounded by the row count.
            if (my >= top() && my < bottom())
                scroll = Math.max(0, Math.min(Math.max(0, (matches.size() + columns() - 1) / columns() - visibleRows()), scroll - (int) Math.signum(vertical) * 2));
            return true;
        }
        @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { return mouseScrolled(mx, my, vertical); }
    }

    private final class AddImageScreen extends class_437 {
        /**
         * Fixed when the screen is built: Inventory if the main screen was showing Inventory,
         * otherwise Draw.
         */
        private final String importCategory = PackMakerScreen.this.category.equals("Inventory") ? "Inventory" : DRAW_CATEGORY;
        private String status = "";

        AddImageScreen() { super(class_2561.method_43470("Add Image")); }

        @Override protected void method_25426() { }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, this.field_22789 / 2 - 230, this.field_22790 / 2 - 116, this.field_22789 / 2 + 230, this.field_22790 / 2 + 116);
            centered(context, field_22793, importCategory.equals("Inventory") ? "ADD INVENTORY BACKGROUND" : "ADD YOUR OWN IMAGE", this.field_22789 / 2, this.field_22790 / 2 - 72, BLUE);
            centered(context, field_22793, "Browse folders and select a PNG, JPG, GIF, BMP, or WebP image.", this.field_22789 / 2, this.field_22790 / 2 - 44, TEXT);
            centered(context, field_22793, importCategory.equals("Inventory")
                            ? "The image will be resized to the inventory texture and added under Inventory."
                            : "Images are saved in your ElytraX config and appear under Draw.",
                    this.field_22789 / 2, this.field_22790 / 2 - 24, MUTED);
            if (!status.isEmpty()) centered(context, field_22793, status, this.field_22789 / 2, this.field_22790 / 2 - 4, status.startsWith("Could not") ? 0xFFFF7373 : MUTED);
            UIKit.button(context, field_22793, this.field_22789 / 2 - 150, this.field_22790 / 2 + 2, this.field_22789 / 2 + 150, this.field_22790 / 2 + 38,
                    "CHOOSE IMAGE FILE", UIKit.ButtonStyle.PRIMARY, UIKit.hit(mx, my, this.field_22789 / 2 - 150, this.field_22790 / 2 + 2, this.field_22789 / 2 + 150, this.field_22790 / 2 + 38));
            UIKit.button(context, field_22793, this.field_22789 / 2 - 150, this.field_22790 / 2 + 48, this.field_22789 / 2 + 150, this.field_22790 / 2 + 82,
                    "DRAW A 16×16 ITEM", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, this.field_22789 / 2 - 150, this.field_22790 / 2 + 48, this.field_22789 / 2 + 150, this.field_22790 / 2 + 82));
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 150, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY,
                    UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26));
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            // BACK builds a new PackMakerScreen, which reloads the catalog and config.
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26)) { field_22787.method_1507(new PackMakerScreen()); return true; }
            if (UIKit.hit(mx, my, this.field_22789 / 2 - 150, this.field_22790 / 2 + 2, this.field_22789 / 2 + 150, this.field_22790 / 2 + 38)) { chooseImageFile(); return true; }
            if (UIKit.hit(mx, my, this.field_22789 / 2 - 150, this.field_22790 / 2 + 48, this.field_22789 / 2 + 150, this.field_22790 / 2 + 82)) { field_22787.method_1507(new DrawItemScreen()); return true; }
            return true;
        }

        private void chooseImageFile() {
            // The browser returns to this screen before calling importImage, so the status text
            // shows progress here.
            field_22787.method_1507(new ImageFileBrowserScreen(this, this::importImage));
        }

        private void importImage(File file) {
            status = "Importing image…";
            PREVIEW_EXECUTOR.execute(() -> {
                try {
                    // File checks run on the background thread, and failures become the status
                    // text through execute.
                    if (file == null || !file.isFile() || !file.canRead()) throw new IOException("The selected file cannot be read.");
                    // Files over 33,554,432 bytes are refused before any decoding.
                    if (Files.size(file.toPath()) > 32L * 1024L * 1024L) throw new IOException("Image files must be 32 MB or smaller.");
                    BufferedImage source = readImportImage(file);
                    int maxSide = Math.max(source.getWidth(), source.getHeight());
                    if (maxSide < 1 || source.getWidth() > 8192 || source.getHeight() > 8192
                            || (long) source.getWidth() * source.getHeight() > 16_777_216L) {
                        source.flush();
                        throw new IOException("Image dimensions are too large (maximum 8192 px per side and 16 megapixels).");
                    }
                    boolean inventory = importCategory.equals("Inventory");
                    BufferedImage output = source;
                    if (inventory) {
                        // Inventory backgrounds are stretched to exactly 256x256, whatever their
                        // aspect ratio.
                        output = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D graphics = output.createGraphics();
                        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        graphics.drawImage(source, 0, 0, 256, 256, null);
                        graphics.dispose();
                    } else if (maxSide > 256) {
                        // Other images keep their size unless the longer side exceeds 256.
                        // Example: 1024x512 gives scale 0.25 and a 256x128 copy.
                        float scale = 256f / maxSide;
                        int w = Math.max(1, Math.round(source.getWidth() * scale)), h = Math.max(1, Math.round(source.getHeight() * scale));
                        output = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D scaled = output.createGraphics();
                        scaled.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                        scaled.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        scaled.drawImage(source, 0, 0, w, h, null);
                        scaled.dispose();
                    }
                    Path dir = field_22787.field_1697.toPath().resolve("config/ralberio/").resolve(inventory ? "inventory" : "drawn");
                    Files.createDirectories(dir);
                    String base = file.getName().replaceFirst("\\.[^.]+$", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "_");
                    if (base.isBlank()) base = inventory ? "inventory" : "image";
                    // Example: "My Photo.JPG" becomes "imported_my_photo_" plus 32 hex digits plus
                    // ".png", which Asset.displayNameFor later shows as "my_photo".
                    Path destination = dir.resolve("imported_" + base + "_" + UUID.randomUUID().toString().replace("-", "") + ".png");
                    if (!ImageIO.write(output, "png", destination.toFile())) throw new IOException("PNG export is not available.");
                    if (output != source) output.flush();
                    source.flush();
                    field_22787.execute(() -> {
                        // An inventory import replaces any saved Inventory entry, matching the
                        // one-per-category rule of toggleAsset.
                        if (inventory) ElytraxConfig.packSelection.removeIf(saved -> saved.startsWith("Inventory\t"));
                        ElytraxConfig.packSelection.add((inventory ? "Inventory" : DRAW_CATEGORY) + "\t" + destination.getFileName());
                        ElytraxConfig.save(field_22787);
                        // The new screen reloads the catalog and preselects the saved file. If its
                        // bytes equal an existing custom image, loadCatalog skips it, nothing is
                        // preselected, and that screen's method_25426 drops the saved entry when
                        // it rewrites the selection.
                        field_22787.method_1507(new PackMakerScreen(inventory ? "Inventory" : DRAW_CATEGORY, destination.getFileName().toString()));
                        if (field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43470(inventory
                                ? "Inventory background added, selected, and shown in Inventory."
                                : "Image added and selected in Draw. It is ready to include in your resource pack."), false);
                    });
                } catch (Exception e) {
                    String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                    field_22787.execute(() -> status = "Could not import image: " + message);
                }
            });
        }

        private BufferedImage readImportImage(File file) throws Exception {
            try (ImageInputStream stream = ImageIO.createImageInputStream(file)) {
                if (stream == null) throw new IOException("This image format could not be read.");
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                if (!readers.hasNext()) throw new IOException("This image format is unsupported.");
                ImageReader reader = readers.next();
                try {
                    reader.setInput(stream, true, true);
                    int w = reader.getWidth(0), h = reader.getHeight(0);
                    if (w < 1 || h < 1 || w > 8192 || h > 8192 || (long) w * h > 16_777_216L)
                        throw new IOException("Image dimensions are too large (maximum 8192 px per side and 16 megapixels).");
                    BufferedImage decodedImage = reader.read(0);
                    if (decodedImage == null) throw new IOException("This image format could not be read.");
                    return decodedImage;
                } finally { reader.dispose(); }
            }
        }
    }

    /**
     * Folder browser for image files; the chosen file goes to onSelected after switching back to
     * owner.
     */
    private final class ImageFileBrowserScreen extends class_437 {
        private static final int MAX_DIRECTORY_ITEMS = 5_000;
        private final class_437 owner;
        private final Consumer<File> onSelected;
        private Path currentDirectory;
        private List<BrowserEntry> entries = List.of();
        private int scroll;
        private int scanGeneration;
        private boolean loading;
        private String status = "";

        ImageFileBrowserScreen(class_437 owner, Consumer<File> onSelected) {
            super(class_2561.method_43470("Browse Images"));
            this.owner = owner;
            this.onSelected = onSelected;
            // Start in the Pictures folder when it exists, otherwise in the home directory.
            Path home = Path.of(System.getProperty("user.home", ".")).toAbsolutePath().normalize();
            Path pictures = home.resolve("Pictures");
            // Starts in Pictures under the user home when that folder exists.
            currentDirectory = Files.isDirectory(pictures) ? pictures : home;
        }

        @Override protected void method_25426() { scanDirectory(); }

        private static boolean isSupportedImage(Path path) {
            String name = path.getFileName() == null ? "" : path.getFileName().toString().toLowerCase(Locale.ROOT);
            return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
        }

        private void scanDirectory() {
            Path requested = currentDirectory;
            // Both the generation and the requested folder must still match when the result
            // arrives, so only the latest scan's result is shown.
            int generation = ++scanGeneration;
            loading = true;
            status = "Loading folder…";
            PREVIEW_EXECUTOR.execute(() -> {
                List<BrowserEntry> found = new ArrayList<>();
                boolean limited = false;
                String message;
                try (DirectoryStream<Path> children = Files.newDirectoryStream(requested)) {
                    for (Path child : children) {
                        boolean directory = Files.isDirectory(child);
                        // Folders are listed alongside images with supported extensions; other
                        // files are skipped.
                        if (!directory && (!Files.isRegularFile(child) || !isSupportedImage(child))) continue;
                        found.add(new BrowserEntry(child, directory));
                        // Stops after 5,000 entries and notes the cut in the status text.
                        if (found.size() >= MAX_DIRECTORY_ITEMS) { limited = true; break; }
                    }
                    // Folders sort before files, then everything by lower-case name.
                    found.sort(Comparator.comparing((BrowserEntry entry) -> !entry.directory())
                            .thenComparing(entry -> entry.path().getFileName().toString().toLowerCase(Locale.ROOT)));
                    message = limited ? "Showing the first 5,000 folders/images."
                            : found.isEmpty() ? "No folders or supported images here." : "";
                } catch (Exception e) {
                    String detail = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                    message = "Cannot open folder: " + detail;
                }
                List<BrowserEntry> result = List.copyOf(found);
                String resultMessage = message;
                field_22787.execute(() -> {
                    if (generation != scanGeneration || !requested.equals(currentDirectory)) return;
                    entries = result;
                    loading = false;
                    status = resultMessage;
                    scroll = 0;
                });
            });
        }

        private int listTop() { return 120; }
        private int listBottom() { return Math.max(listTop() + 24, this.field_22790 - 92); }
        private int visibleRows() { return Math.max(1, (listBottom() - listTop()) / 24); }
        private int maxScroll() { return Math.max(0, entries.size() - visibleRows()); }

        private String displayName(Path path) {
            return path.getFileName() == null ? path.toString() : path.getFileName().toString();
        }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "SELECT AN IMAGE", 44, 44, BLUE, true);
            context.method_51433(field_22793, UIKit.ellipsize(field_22793, currentDirectory.toString(), this.field_22789 - 92), 44, 65, TEXT, false);

            UIKit.button(context, field_22793, 34, 82, 122, 108, "HOME", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 34, 82, 122, 108));
            UIKit.button(context, field_22793, 130, 82, 218, 108, "UP", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 130, 82, 218, 108));
            UIKit.button(context, field_22793, 226, 82, 332, 108, "REFRESH", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 226, 82, 332, 108));

            int rows = visibleRows();
            int first = Math.min(scroll, Math.max(0, entries.size() - 1));
            int last = Math.min(entries.size(), first + rows);
            for (int i = first; i < last; i++) {
                BrowserEntry entry = entries.get(i);
                int row = i - first;
                int y = listTop() + row * 24;
                boolean over = mx >= 34 && mx <= this.field_22789 - 34 && my >= y && my < y + 22;
                UIKit.roundedRect(context, 34, y, this.field_22789 - 34, y + 22, 4, over ? CARD_HOVER : CARD);
                String prefix = entry.directory() ? "[DIR] " : "[IMAGE] ";
                context.method_51433(field_22793, UIKit.ellipsize(field_22793, prefix + displayName(entry.path()), this.field_22789 - 150), 44, y + 7, TEXT, false);
                context.method_51433(field_22793, entry.directory() ? "OPEN" : "SELECT", this.field_22789 - 92, y + 7,
                        entry.directory() ? BLUE : 0xFF6BE6A8, false);
            }

            if (loading) context.method_51433(field_22793, "Loading…", 44, this.field_22790 - 78, MUTED, false);
            else if (!status.isEmpty()) context.method_51433(field_22793, UIKit.ellipsize(field_22793, status, this.field_22789 - 190), 44, this.field_22790 - 78, status.startsWith("Cannot") ? 0xFFFF7373 : MUTED, false);
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 150, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY,
                    UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26));
            // Shown whenever the entries outnumber the rows that fit.
            if (entries.size() > rows) context.method_51433(field_22793, "Scroll to browse", this.field_22789 - 132, this.field_22790 - 45, MUTED, false);
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 150, this.field_22790 - 26)) { field_22787.method_1507(owner); return true; }
            if (UIKit.hit(mx, my, 34, 82, 122, 108)) {
                currentDirectory = Path.of(System.getProperty("user.home", ".")).toAbsolutePath().normalize();
                scanDirectory(); return true;
            }
            if (UIKit.hit(mx, my, 130, 82, 218, 108)) {
                Path parent = currentDirectory.getParent(); if (parent != null) { currentDirectory = parent; scanDirectory(); }
                return true;
            }
            if (UIKit.hit(mx, my, 226, 82, 332, 108)) { scanDirectory(); return true; }
            if (mx >= 34 && mx <= this.field_22789 - 34 && my >= listTop() && my < listBottom() && !loading) {
                int index = scroll + (int) ((my - listTop()) / 24);
                if (index >= 0 && index < entries.size()) {
                    // Opening a folder normalises its path before scanning. For a file, owner is
                    // shown first and onSelected runs afterwards, so callbacks that update status
                    // or switch screens act on top of owner.
                    BrowserEntry entry = entries.get(index);
                    if (entry.directory()) { currentDirectory = entry.path().toAbsolutePath().normalize(); scanDirectory(); }
                    else { field_22787.method_1507(owner); onSelected.accept(entry.path().toFile()); }
                }
                return true;
            }
            return true;
        }

        public boolean mouseScrolled(double mx, double my, double vertical) {
            // Three rows per notch, clamped by maxScroll.
            if (mx >= 22 && mx <= this.field_22789 - 22 && my >= listTop() && my < listBottom())
                scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(vertical) * 3));
            return true;
        }
        @Override public boolean method_25401(double mx, double my, double horizontal, double vertical) { return mouseScrolled(mx, my, vertical); }
        /**
         * method_25419 here also returns to owner.
         */
        @Override public void method_25419() { field_22787.method_1507(owner); }
    }

    private record BrowserEntry(Path path, boolean directory) { }

    private final class DrawItemScreen extends class_437 {
        /**
         * A new ARGB image is fully transparent, so unpainted pixels stay transparent in the saved
         * PNG.
         */
        private final BufferedImage canvas = new BufferedImage(DRAW_SIZE, DRAW_SIZE, BufferedImage.TYPE_INT_ARGB);
        /**
         * Colour state in HSB plus alpha, each 0..1, starting at hue 0.33 with full saturation,
         * brightness and opacity.
         */
        private float hue = 0.33F, saturation = 1.0F, value = 1.0F, alpha = 1.0F;
        /**
         * Brush width is continuous over 1..4 and rounded when painting.
         */
        private float brushWidth = 1.0F;
        private int lastX = -1, lastY = -1;

        DrawItemScreen() { super(class_2561.method_43470("Draw Image-Item")); }

        @Override protected void method_25426() { }
        /**
         * Largest canvas that fits beside the picker, held to 64..256 and rounded down to a
         * multiple of 16 so each pixel gets whole cells. Example: 800 wide and 500 tall give
         * min(506, 320) = 320, capped to 256, 16 px per cell.
         */
        private int canvasDisplaySize() {
            int availableWidth = this.field_22789 - pickerX() - pickerW() - 24;
            int availableHeight = this.field_22790 - 180;
            int size = Math.max(64, Math.min(256, Math.min(availableWidth, availableHeight)));
            return Math.max(64, size / DRAW_SIZE * DRAW_SIZE);
        }
        private int canvasX() {
            int size = canvasDisplaySize();
            int afterPicker = pickerX() + pickerW() + 12;
            // Centred horizontally, but pushed right of the picker and kept 12 px off the right
            // edge; the outer max keeps it at least 8 px from the left.
            return Math.max(8, Math.min(this.field_22789 - size - 12, Math.max(afterPicker, this.field_22789 / 2 - size / 2)));
        }
        private int canvasY() {
            int size = canvasDisplaySize();
            return Math.max(64, Math.min(this.field_22790 - size - 80, this.field_22790 / 2 - size / 2));
        }
        private int pickerX() { return 24; }
        private int pickerY() { return compactTiny() ? 48 : 78; }
        private int pickerW() { return Math.max(90, Math.min(246, this.field_22789 - 156)); }
        private boolean compactVertical() { return this.field_22790 < 440; }
        private boolean compactTiny() { return this.field_22790 < 360; }
        /**
         * Three layouts: below 360 tall the colour square is 28 px, below 440 it is 40, otherwise
         * 56..96 depending on height.
         */
        private int pickerH() { return compactTiny() ? 28 : (compactVertical() ? 40 : Math.max(56, Math.min(96, this.field_22790 - 260))); }
        private int alphaTrackY() { return pickerY() + pickerH() + (compactTiny() ? 8 : (compactVertical() ? 16 : 44)); }
        private int brushTrackY() { return pickerY() + pickerH() + (compactTiny() ? 22 : (compactVertical() ? 36 : 93)); }

        /**
         * The picker's hit area includes the alpha and brush sliders below the colour square.
         */
        private boolean inPicker(double mx, double my) {
            return mx >= pickerX() && mx < pickerX() + pickerW()
                    && my >= pickerY() && my < pickerY() + pickerH() + (compactTiny() ? 34 : (compactVertical() ? 48 : 105));
        }

        private int selectedColor() {
            // The HSB colour's own alpha byte is replaced by alpha * 255, truncated. Example:
            // alpha 0.5 puts 127 in the top byte.
            return (Color.HSBtoRGB(hue, saturation, value) & 0x00FFFFFF) | ((int) (alpha * 255.0F) << 24);
        }

        private void paint(double mx, double my) {
            // Maps the pointer to a canvas pixel by the display scale; points outside 0..15 paint
            // nothing.
            int px = (int) ((mx - canvasX()) * DRAW_SIZE / canvasDisplaySize());
            int py = (int) ((my - canvasY()) * DRAW_SIZE / canvasDisplaySize());
            if (px < 0 || py < 0 || px >= DRAW_SIZE || py >= DRAW_SIZE) return;
            // The brush is a square of round(brushWidth) pixels anchored half its size up and
            // left. Example: size 3 covers px-1..px+1, size 4 covers px-2..px+1; cells off the
            // canvas are skipped.
            int brushSize = Math.max(1, Math.min(4, Math.round(brushWidth)));
            int half = brushSize / 2;
            for (int yy = py - half; yy < py - half + brushSize; yy++)
                for (int xx = px - half; xx < px - half + brushSize; xx++)
                    if (xx >= 0 && yy >= 0 && xx < DRAW_SIZE && yy < DRAW_SIZE) canvas.setRGB(xx, yy, selectedColor());
            lastX = px; lastY = py;
        }

        private void drawPicker(class_332 context, int mx, int my) {
            int x = pickerX(), y = pickerY(), w = pickerW(), h = pickerH();
            context.method_51433(field_22793, "COLOR", x, y - 16, TEXT, true);
            // The colour square is painted in 4 px blocks, with saturation rising to the right
            // over w - 22 px and brightness falling downward; the strip at the right shows hue
            // from top to bottom.
            for (int yy = 0; yy < h; yy += 4) {
                float v = 1.0F - yy / (float) (h - 1);
                for (int xx = 0; xx < w - 22; xx += 4) {
                    float sat = xx / (float) (w - 23);
                    context.method_25294(x + xx, y + yy, Math.min(x + w - 22, x + xx + 4), Math.min(y + h, y + yy + 4), Color.HSBtoRGB(hue, sat, v) | 0xFF000000);
                }
            }
            for (int yy = 0; yy < h; yy += 4) {
                float hueValue = yy / (float) (h - 1);
                context.method_25294(x + w - 18, y + yy, x + w - 3, Math.min(y + h, y + yy + 4), Color.HSBtoRGB(hueValue, 1.0F, 1.0F) | 0xFF000000);
            }
            // 6 px markers show the current saturation/brightness point and hue, using the same w
            // - 23 and h - 1 divisors as updatePicker.
            context.method_25294(x + (int) (saturation * (w - 23)) - 3, y + (int) ((1.0F - value) * (h - 1)) - 3, x + (int) (saturation * (w - 23)) + 3, y + (int) ((1.0F - value) * (h - 1)) + 3, TEXT);
            context.method_25294(x + w - 18, y + (int) (hue * (h - 1)) - 3, x + w - 3, y + (int) (hue * (h - 1)) + 3, TEXT);
            UIKit.thinBorder(context, x, y, x + w - 1, y + h, 2, BORDER);

            // compactTiny implies compactVertical, so this branch places sliders at x + 52 like
            // the middle branch; the last branch always gets x + 20.
            if (compactTiny()) {
                // Only terse numeric readouts on the shortest windows.
                context.method_51433(field_22793, "A:" + Math.round(alpha * 255.0F), x + 4, y + h + 1, TEXT, false);
                slider(context, compactVertical() ? x + 52 : x + 20, alphaTrackY(), compactVertical() ? w - 58 : w - 26, alpha, 0xFFE7C7C0);
                context.method_51433(field_22793, "B:" + Math.round(brushWidth), x + 4, y + h + 15, TEXT, false);
                // brushWidth maps back to 0..1 as (width - 1) / 3.
                slider(context, compactVertical() ? x + 52 : x + 20, brushTrackY(), compactVertical() ? w - 58 : w - 26, (brushWidth - 1.0F) / 3.0F, 0xFFD8BFC0);
            } else if (compactVertical()) {
                context.method_51433(field_22793, "A: " + Math.round(alpha * 255.0F), x + 4, y + h + 8, TEXT, false);
                slider(context, x + 52, alphaTrackY(), w - 58, alpha, 0xFFE7C7C0);
                context.method_51433(field_22793, "BRUSH: " + Math.round(brushWidth), x + 4, y + h + 28, TEXT, false);
                slider(context, x + 52, brushTrackY(), w - 58, (brushWidth - 1.0F) / 3.0F, 0xFFD8BFC0);
            } else {
                context.method_51433(field_22793, "Alpha (0–255)", x + 8, y + h + 27, TEXT, false);
                context.method_51433(field_22793, String.valueOf(Math.round(alpha * 255.0F)), x + w - 28, y + h + 27, TEXT, false);
                slider(context, compactVertical() ? x + 52 : x + 20, alphaTrackY(), compactVertical() ? w - 58 : w - 26, alpha, 0xFFE7C7C0);
                context.method_51433(field_22793, "Width (1–4 pixels)", x + 8, y + h + 76, TEXT, false);
                context.method_51433(field_22793, String.valueOf(Math.round(brushWidth)), x + w - 34, y + h + 76, TEXT, false);
                slider(context, compactVertical() ? x + 52 : x + 20, brushTrackY(), compactVertical() ? w - 58 : w - 26, (brushWidth - 1.0F) / 3.0F, 0xFFD8BFC0);
            }
        }

        private void slider(class_332 context, int x, int y, int w, float t, int color) {
            context.method_25294(x, y, x + w, y + 3, 0xFF4A4650);
            // The knob sits at t * w, clamped to the track.
            int knob = x + Math.max(0, Math.min(w, Math.round(t * w)));
            context.method_25294(knob - 5, y - 4, knob + 5, y + 7, color);
        }

        private void updatePicker(double mx, double my) {
            int x = pickerX(), y = pickerY(), w = pickerW(), h = pickerH();
            // Hit areas are tested in order: colour square, hue strip, then the alpha and brush
            // tracks by vertical band only, since both callers have already checked the picker's
            // rectangle.
            if (mx >= x && mx < x + w - 22 && my >= y && my < y + h) {
                saturation = Math.max(0.0F, Math.min(1.0F, (float) (mx - x) / (w - 23)));
                value = Math.max(0.0F, Math.min(1.0F, 1.0F - (float) (my - y) / (h - 1)));
            } else if (mx >= x + w - 18 && mx < x + w - 3 && my >= y && my < y + h) {
                hue = Math.max(0.0F, Math.min(1.0F, (float) (my - y) / (h - 1)));
            } else if (my >= alphaTrackY() - 6 && my < alphaTrackY() + 9) {
                int sx = compactVertical() ? x + 52 : x + 20, sw = compactVertical() ? w - 58 : w - 26;
                alpha = Math.max(0.0F, Math.min(1.0F, (float) (mx - sx) / sw));
            } else if (my >= brushTrackY() - 6 && my < brushTrackY() + 9) {
                int sx = compactVertical() ? x + 52 : x + 20, sw = compactVertical() ? w - 58 : w - 26;
                // Example: halfway along the track gives 1 + 3 * 0.5 = 2.5, which paint rounds to
                // a 3 px brush.
                brushWidth = 1.0F + 3.0F * Math.max(0.0F, Math.min(1.0F, (float) (mx - sx) / sw));
            }
        }

        @Override public void method_25394(class_332 context, int mx, int my, float delta) {
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "DRAW IMAGE-ITEM", 44, compactTiny() ? 22 : 48, BLUE, true);
            if (!compactTiny()) context.method_51433(field_22793, "Draw a 16×16 item or thing. Transparent pixels remain transparent.", 44, 67, MUTED, false);

            int x = canvasX(), y = canvasY(), display = canvasDisplaySize(), cell = display / DRAW_SIZE;
            context.method_25294(x - 4, y - 4, x + display + 4, y + display + 4, 0xFF0A0E17);
            for (int py = 0; py < DRAW_SIZE; py++) {
                for (int px = 0; px < DRAW_SIZE; px++) {
                    int x1 = x + px * cell, y1 = y + py * cell, x2 = x + (px + 1) * cell, y2 = y + (py + 1) * cell;
                    int c = canvas.getRGB(px, py);
                    // Pixels whose alpha byte is zero show a checkerboard; others are drawn with
                    // their own colour and alpha.
                    context.method_25294(x1, y1, x2, y2, (c >>> 24) != 0 ? c : ((px + py) % 2 == 0 ? 0xFF243044 : 0xFF1B2433));
                }
            }
            UIKit.thinBorder(context, x - 1, y - 1, x + display + 1, y + display + 1, 4, BORDER);
            drawPicker(context, mx, my);
            if (!compactTiny()) context.method_51433(field_22793, "Click and drag on the canvas", x, y + display + 14, MUTED, false);
            UIKit.button(context, field_22793, 34, this.field_22790 - 58, 132, this.field_22790 - 26, "BACK", UIKit.ButtonStyle.SECONDARY, UIKit.hit(mx, my, 34, this.field_22790 - 58, 132, this.field_22790 - 26));
            UIKit.button(context, field_22793, this.field_22789 - 254, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26, "FINISH ITEM", UIKit.ButtonStyle.PRIMARY, UIKit.hit(mx, my, this.field_22789 - 254, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26));
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245(); if (button != 0) return true;
            if (inPicker(mx, my)) { updatePicker(mx, my); return true; }
            // A press resets the last position and paints once, so a click without dragging still
            // sets a pixel.
            if (UIKit.hit(mx, my, canvasX(), canvasY(), canvasX() + canvasDisplaySize(), canvasY() + canvasDisplaySize())) { lastX = -1; lastY = -1; paint(mx, my); return true; }
            // BACK discards the drawing and reopens a fresh PackMakerScreen.
            if (UIKit.hit(mx, my, 34, this.field_22790 - 58, 132, this.field_22790 - 26)) { field_22787.method_1507(new PackMakerScreen()); return true; }
            if (UIKit.hit(mx, my, this.field_22789 - 254, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26)) { finish(); return true; }
            return true;
        }

        @Override public boolean method_25403(class_11909 click, double dx, double dy) {
            double mx = click.comp_4798(), my = click.comp_4799(); int button = click.method_74245();
            // While button 0 is held, drags adjust the picker when inside it and paint otherwise;
            // paint ignores points off the canvas.
            if (button == 0) { if (inPicker(mx, my)) updatePicker(mx, my); else paint(mx, my); return true; }
            return false;
        }

        @Override public boolean method_25406(class_11909 click) { lastX = -1; lastY = -1; return true; }

        private void finish() {
            try {
                Path dir = class_310.method_1551().field_1697.toPath().resolve("config/ralberio/drawn");
                Files.createDirectories(dir);
                // Saved as drawn_ plus 32 hex digits in the folder loadCatalog scans for Draw, so
                // the fresh PackMakerScreen lists it; the drawing is not added to the selection.
                Path drawnPath = dir.resolve("drawn_" + UUID.randomUUID().toString().replace("-", "") + ".png");
                // The boolean from ImageIO.write is not checked; only exceptions reach the catch.
                ImageIO.write(canvas, "png", drawnPath.toFile());
                field_22787.method_1507(new PackMakerScreen());
            } catch (Exception e) {
                // Failures go to field_1724.method_7353 only when field_1724 is present; the
                // screen stays open with the drawing intact.
                if (field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43470("Could not save drawn item: " + e.getMessage()), false);
            }
        }
    }

    /**
     * Names the target items for each selected texture and exports the pack. Being static, it
     * keeps its own preview collections instead of the main screen's, and it shows a window of
     * slotCount text fields that scrolls over assets.
     */
    private static final class NamingScreen extends class_437 {
        /**
         * Item rows start at 152 on tall windows and are 52 px apart; the dropdown has an 18 px
         * header and 20 px rows.
         */
        private static final int ITEMS_TOP = 152, ROW_H = 52, SUGGEST_ROW_H = 20, SUGGEST_HEADER_H = 18;
        private final List<Asset> assets;
        /**
         * Target text per asset, the value written into the export; it survives re-initialisation
         * because method_25426 only fills missing keys.
         */
        private final Map<Asset, String> nameValues = new LinkedHashMap<>();
        /**
         * Separate from the main screen's cache, with the same 256-entry flush-on-evict rule;
         * drawSelectedPreview fills it without a per-frame budget.
         */
        private final Map<String, BufferedImage> previewCache = new LinkedHashMap<>(256, 0.75F, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
                if (size() <= 256) return false;
                eldest.getValue().flush();
                return true;
            }
        };
        private final Set<String> previewMisses = new HashSet<>();
        private final Set<String> previewLoading = new HashSet<>();
        private class_342 packName, description;
        private class_342[] slotFields;
        private Asset[] slotAssets;
        private int slotCount, topIndex;
        /**
         * Slot index the current suggestions were computed for, or -1; suggestQuery is the text
         * after the last separator, with an empty string meaning the quick-pick list.
         */
        private int suggestSlot = -1;
        private String suggestQuery;
        private int suggestScroll, suggestHighlight;
        private List<class_1792> suggestItems = List.of();
        // Click bounds and items from the most recent render, used by the click handler
        private final List<int[]> suggestionRowBounds = new ArrayList<>();
        private final List<class_1792> renderedSuggestionItems = new ArrayList<>();
        private Asset renderedSuggestionAsset;
        // Normalized index of every vanilla item, built once in init so typing does not
        // rebuild the search strings.
        private List<SearchCandidate> searchCatalog = List.of();

        /**
         * Each candidate stores the full id plus normalised forms of its path, display name and
         * full id, so scoring compares prepared strings.
         */
        private record SearchCandidate(class_1792 item, String id, String pathText, String displayText, String fullIdText) { }
        private record ScoredCandidate(SearchCandidate candidate, int score) { }

        NamingScreen(List<Asset> assets) { super(class_2561.method_43470("Create ResourcePack")); this.assets = assets; }

        private int fieldX() { return Math.max(24, Math.min(330, this.field_22789 / 2 - 100)); }
        private int fieldWidth(int preferred) { return Math.max(60, Math.min(preferred, this.field_22789 - fieldX() - 24)); }
        private int cardLeft() { return Math.max(24, fieldX() - 60); }
        private int labelX() { return Math.max(fieldX(), cardLeft() + 50); }
        private int itemsTop() { return this.field_22790 < 360 ? 140 : (this.field_22790 < 440 ? 160 : ITEMS_TOP); }

        @Override protected void method_25426() {
            // Saved names are keyed by file name in ElytraxConfig.packItemNames; without one the
            // default comes from defaultTextureName.
            for (Asset a : assets) nameValues.putIfAbsent(a, ElytraxConfig.packItemNames.getOrDefault(a.file(), defaultTextureName(a)));
            List<SearchCandidate> catalog = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                class_2960 id = class_7923.field_41178.method_10221(item);
                // Only minecraft-namespace items other than air become candidates.
                if (id == null || !"minecraft".equals(id.method_12836()) || "air".equals(id.method_12832())) continue;
                catalog.add(new SearchCandidate(item, id.toString(), normalizeItemSearch(id.method_12832()),
                        normalizeItemSearch(item.method_63680().getString()), normalizeItemSearch(id.toString())));
            }
            // Sorted by normalised display text, then id; the empty-query list and ties between
            // equal scores follow this order.
            catalog.sort(Comparator.comparing(SearchCandidate::displayText).thenComparing(SearchCandidate::id));
            searchCatalog = List.copyOf(catalog);
            packName = new class_342(field_22793, fieldX(), 58, fieldWidth(330), 22, class_2561.method_43470("ResourcePack name"));
            // The pack name defaults to ElytraX_Custom_Pack, capped at 48 characters; the
            // description comes from the config, capped at 120.
            packName.method_1852("ElytraX_Custom_Pack"); packName.method_1880(48); method_37063(packName);
            description = new class_342(field_22793, fieldX(), 90, fieldWidth(430), 22, class_2561.method_43470("Description"));
            description.method_1880(120); description.method_1852(ElytraxConfig.packDescription); method_37063(description);
            // Example: at 600 tall, itemsTop 152 leaves 358 px, room for 6 rows of 52; with fewer
            // assets there is one field per asset.
            int available = Math.max(ROW_H, this.field_22790 - itemsTop() - 90);
            slotCount = Math.max(1, Math.min(assets.size(), available / ROW_H));
            slotFields = new class_342[slotCount]; slotAssets = new Asset[slotCount];
            for (int i = 0; i < slotCount; i++) {
                int y = itemsTop() + i * ROW_H; int slot = i;
                class_342 slotField = new class_342(field_22793, fieldX(), y, fieldWidth(Math.max(120, this.field_22789 - fieldX() - 34)), 22, class_2561.method_43470("Minecraft item name")); slotField.method_1880(512);
                // Each keystroke in an item slot updates nameValues and saves the config.
                // Inventory and Custom Glint slots hold fixed explanatory text, which the category
                // check keeps out of both.
                slotField.method_1863(value -> { Asset current = slotAssets[slot]; if (current != null && !current.category().equals("Inventory") && !current.category().equals("Custom Glint")) { nameValues.put(current, value); ElytraxConfig.packItemNames.put(current.file(), value); ElytraxConfig.save(field_22787); } });
                slotFields[i] = slotField; method_37063(slotField);
            }
            layoutSlots();
        }

        private void layoutSlots() {
            // Clamps topIndex so every slot maps to an asset. Example: 10 assets and 6 slots allow
            // topIndex 0..4.
            int maxTop = Math.max(0, assets.size() - slotCount); topIndex = Math.max(0, Math.min(topIndex, maxTop));
            for (int i = 0; i < slotCount; i++) {
                Asset a = assets.get(topIndex + i); slotAssets[i] = a; boolean isGuiAsset = a.category().equals("Inventory");
                boolean isGlintAsset = a.category().equals("Custom Glint");
                // method_1888 receives false for Inventory and Custom Glint slots, which show
                // explanatory text instead of a stored target.
                slotFields[i].method_1888(!isGuiAsset && !isGlintAsset);
                slotFields[i].method_1852(isGuiAsset ? "(replaces the default Inventory screen)" : (isGlintAsset ? "(applies globally to enchanted items)" : nameValues.getOrDefault(a, a.baseName())));
            }
        }

        // Recomputes suggestions for the focused target field. Because that field can contain
        // multiple targets separated by , ; or newline, suggestions query only the text after
        // the last separator.
        private void updateSuggestions() {
            int focused = -1;
            // Called from render every frame; only a change of focused slot or of query text
            // triggers a recompute.
            for (int i = 0; i < slotCount; i++) if (slotFields[i].method_25370()) { focused = i; break; }
            if (focused == -1 || slotAssets[focused].category().equals("Inventory") || slotAssets[focused].category().equals("Custom Glint")) {
                suggestSlot = -1; suggestQuery = null; suggestItems = List.of(); return;
            }
            String allText = slotFields[focused].method_1882().toLowerCase(Locale.ROOT);
            // Example: "stick, dia" has its last comma at 5, so the query is "dia".
            int targetStart = Math.max(allText.lastIndexOf(','), Math.max(allText.lastIndexOf(';'), allText.lastIndexOf('\n'))) + 1;
            String text = allText.substring(targetStart).trim();
            if (text.isEmpty()) { // Empty target: recently used items first, then the whole catalog.
                // The quick-pick list is rebuilt when the focused slot changes, when coming from a
                // typed query, or when it is empty; otherwise the earlier list, highlight and
                // scroll stay.
                if (focused != suggestSlot || !"".equals(suggestQuery) || suggestItems.isEmpty()) {
                    suggestSlot = focused; suggestQuery = ""; suggestScroll = 0; suggestHighlight = 0;
                    List<class_1792> ordered = new ArrayList<>();
                    for (String idPath : ElytraxConfig.recentItems) {
                        try {
                            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", idPath));
                            // Recent ids that resolve to air or fail to resolve are skipped, and
                            // each item appears once.
                            if (item != null && item != class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "air")) && !ordered.contains(item)) ordered.add(item);
                        } catch (Exception ignored) {}
                    }
                    for (SearchCandidate candidate : searchCatalog) {
                        if (!ordered.contains(candidate.item())) ordered.add(candidate.item());
                    }
                    suggestItems = ordered;
                }
                return;
            }
            // Same slot and same text: keep the current results, highlight and scroll.
            if (focused == suggestSlot && text.equals(suggestQuery)) return;
            suggestSlot = focused; suggestQuery = text; suggestScroll = 0; suggestHighlight = 0;
            // Weight results by proximity: exact id/name first, then matches at the start of
            // the item path/name, then word-prefix and contains-matches. Equal ranks are
            // ordered by display name, then id.
            List<ScoredCandidate> matches = new ArrayList<>();
            String rawQuery = text.toLowerCase(Locale.ROOT).trim();
            String normalizedQuery = normalizeItemSearch(text);
            for (SearchCandidate candidate : searchCatalog) {
                int score = suggestionScore(candidate, rawQuery, normalizedQuery);
                // Negative scores mean no match and are left out; lower scores sort first.
                if (score >= 0) matches.add(new ScoredCandidate(candidate, score));
            }
            matches.sort(Comparator.comparingInt(ScoredCandidate::score)
                    .thenComparing(result -> result.candidate().displayText())
                    .thenComparing(result -> result.candidate().id()));
            suggestItems = matches.stream().map(result -> result.candidate().item()).toList();
            suggestScroll = 0;
        }

        private static String normalizeItemSearch(String value) {
            // Example: "minecraft:item/Diamond_Sword" becomes "diamond_sword" once both prefixes
            // go, then "diamond sword".
            String normalized = value.toLowerCase(Locale.ROOT).trim().replaceFirst("^minecraft:", "");
            // Allow users to paste texture-oriented identifiers such as block/ or items/.
            normalized = normalized.replaceFirst("^(?:block|blocks|item|items)/", "");
            // Let users type spaces, apostrophes, punctuation, or vanilla underscores.
            return normalized.replaceAll("[^a-z0-9]+", " ").trim().replaceAll("\\s+", " ");
        }

        private static int suggestionScore(SearchCandidate candidate, String raw, String query) {
            // Scores run from 0 for an exact id or path up to contains-matches at 40 and 50 plus
            // position; prefix matches add the leftover length so shorter names rank first.
            // Example: "diamond" scores 0 for diamond and 10 + 6 = 16 for diamond sword; "dia sw"
            // scores 30 for diamond sword through word prefixes.
            String path = candidate.id().substring(candidate.id().indexOf(':') + 1);
            // An exact id or path match ranks first.
            if (raw.equals(candidate.id()) || raw.equals(path) || raw.replace(' ', '_').equals(path)) return 0;
            // An empty normalised query, as when only punctuation is typed, matches nothing beyond
            // the exact-id check.
            if (query.isEmpty()) return -1;
            String pathText = candidate.pathText();
            String displayText = candidate.displayText();
            String fullIdText = candidate.fullIdText();
            if (query.equals(pathText)) return 1;
            if (query.equals(displayText)) return 2;
            String compactQuery = query.replace(" ", "");
            if (compactQuery.equals(pathText.replace(" ", ""))) return 3;
            if (compactQuery.equals(displayText.replace(" ", ""))) return 4;
            if (pathText.startsWith(query)) return 10 + (pathText.length() - query.length());
            if (displayText.startsWith(query)) return 20 + (displayText.length() - query.length());
            if (fullIdText.startsWith(query)) return 25 + (fullIdText.length() - query.length());
            String[] terms = query.split(" ");
            if (tokenPrefixMatch(pathText, terms)) return 30;
            if (tokenPrefixMatch(displayText, terms)) return 32;
            if (pathText.contains(query)) return 40 + pathText.indexOf(query);
            if (displayText.contains(query)) return 50 + displayText.indexOf(query);
            return -1;
        }

        private static boolean tokenPrefixMatch(String candidate, String[] terms) {
            // Each term must begin some word, and one word may satisfy several terms.
            String[] words = candidate.split(" ");
            for (String term : terms) {
                boolean found = false;
                for (String word : words) if (word.startsWith(term)) { found = true; break; }
                if (!found) return false;
            }
            return true;
        }

        @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            // Suggestions are refreshed before drawing, so the dropdown matches the text typed
            // since the last frame.
            updateSuggestions();
            UIKit.roundedRect(context, 0, 0, this.field_22789, this.field_22790, 0, BG);
            UIKit.panel(context, 22, 18, this.field_22789 - 22, this.field_22790 - 18);
            context.method_51433(field_22793, "CREATE RESOURCEPACK", 44, 48, BLUE, true);
            if (this.field_22789 >= 430) context.method_51433(field_22793, "Name", 44, 65, MUTED, false);
            if (this.field_22789 >= 430) context.method_51433(field_22793, "Description", 44, 97, MUTED, false);
            for (int i = 0; i < slotCount; i++) {
                int y = itemsTop() + i * ROW_H; Asset a = slotAssets[i]; fillRounded(context, cardLeft(), y - 6, this.field_22789 - 34, y + 36, CARD); drawSelectedPreview(context, a, Math.max(24, fieldX() - 50), y - 2, 32);
                String sourceLabel = a.category() + "  /  " + friendlySourceName(a);
                context.method_51433(field_22793, UIKit.ellipsize(field_22793, sourceLabel, Math.max(80, this.field_22789 - labelX() - 44)), labelX(), y - 20, MUTED, false);
            }
            if (assets.size() > slotCount) {
                // When assets outnumber slots, a hint and scrollbar show the window position in
                // ROW_H units.
                context.method_51433(field_22793, "Scroll for more (" + assets.size() + " selected)", fieldX(), itemsTop() + slotCount * ROW_H + 4, MUTED, false);
                UIKit.scrollbar(context, this.field_22789 - 40, itemsTop() - 6, itemsTop() + slotCount * ROW_H, assets.size() * ROW_H, slotCount * ROW_H, topIndex * ROW_H);
            }
            drawButton(context, 34, this.field_22790 - 58, 132, this.field_22790 - 26, "BACK", false);
            drawButton(context, this.field_22789 - 254, this.field_22790 - 58, this.field_22789 - 34, this.field_22790 - 26, "EXPORT PACK", true);
            packName.method_25394(context, mouseX, mouseY, delta); description.method_25394(context, mouseX, mouseY, delta);
            for (class_342 field : slotFields) field.method_25394(context, mouseX, mouseY, delta);
            // The dropdown is drawn after the text fields so it covers the rows below the focused
            // one.
            drawSuggestions(context, mouseX, mouseY);
        }

        private void drawSelectedPreview(class_332 context, Asset asset, int x, int y, int size) {
            context.method_25294(x, y, x + size, y + size, 0xFF263746);
            BufferedImage image = asset.preview();
            if (image == null) image = previewCache.get(asset.file());
            // No per-frame limit here; the loading set in requestPreview stops duplicate requests.
            if (image == null && !previewMisses.contains(asset.file())) {
                PackMakerScreen.requestPreview(field_22787, asset, previewCache, previewMisses, previewLoading);
            }
            drawPreviewPixels(context, image, x, y, size);
        }

        // Dropdown list below the focused item row; long names are ellipsized to the panel width.
        private void drawSuggestions(class_332 context, int mx, int my) {
            suggestionRowBounds.clear();
            renderedSuggestionItems.clear();
            renderedSuggestionAsset = null;
            if (this.field_22790 < 300) return; // Too cramped below the dock rows; typing still works
            // Returns before drawing when the slot is out of range or nothing matches, leaving the
            // hit lists empty so clicks fall through.
            if (suggestSlot < 0 || suggestSlot >= slotAssets.length || suggestItems.isEmpty()) return;
            int fieldY = itemsTop() + suggestSlot * ROW_H; int x1 = fieldX(); int x2 = this.field_22789 - 34;
            int headerTop = fieldY + 24, listTop = headerTop + SUGGEST_HEADER_H;
            int visible = suggestionVisibleRows();
            // start keeps a full page when possible; y2 stops the box 70 px above the bottom edge,
            // and rows that would cross it are skipped.
            int start = Math.min(suggestScroll, Math.max(0, suggestItems.size() - visible));
            int y2 = Math.min(this.field_22790 - 70, listTop + Math.min(visible, suggestItems.size() - start) * SUGGEST_ROW_H);
            renderedSuggestionAsset = slotAssets[suggestSlot];
            if (renderedSuggestionAsset == null) return;
            fillRounded(context, x1, headerTop, x2, y2, CARD_HOVER);
            UIKit.thinBorder(context, x1, headerTop, x2, y2, 8, BORDER);
            String header = (suggestQuery != null && !suggestQuery.isEmpty()) ? "MATCHING ITEMS & BLOCKS" : "QUICK PICK  /  ALL ITEMS & BLOCKS";
            context.method_51433(field_22793, header, x1 + 8, headerTop + 5, BLUE, true);
            for (int i = start; i < Math.min(suggestItems.size(), start + visible); i++) {
                int ry = listTop + (i - start) * SUGGEST_ROW_H; if (ry + SUGGEST_ROW_H > y2) break;
                class_1792 item = suggestItems.get(i);
                boolean over = mx >= x1 && mx < x2 && my >= ry && my < ry + SUGGEST_ROW_H;
                // The row under the mouse and the keyboard highlight get different tints;
                // suggestHighlight is an index into the whole list.
                if (over || i == suggestHighlight) context.method_25294(x1, ry, x2, ry + SUGGEST_ROW_H, over ? 0x33FFFFFF : 0x3354B8E8);
                context.method_51427(new class_1799(item), x1 + 2, ry + 2);
                class_2960 id = class_7923.field_41178.method_10221(item);
                String label = item.method_63680().getString() + "  (" + id + ")";
                context.method_51433(field_22793, UIKit.ellipsize(field_22793, label, (x2 - x1 - 26)), x1 + 22, ry + 6, TEXT, false);
                suggestionRowBounds.add(new int[] {x1, ry, x2, ry + SUGGEST_ROW_H});
                renderedSuggestionItems.add(item);

            }
        }
        private int suggestionVisibleRows() {
            // Example: at 600 tall with slot 0, the list starts at 194 and (600 - 194 - 70) / 20 =
            // 16 rows fit, capped at 8.
            int listTop = itemsTop() + Math.max(0, suggestSlot) * ROW_H + 24 + SUGGEST_HEADER_H;
            return Math.min(8, Math.max(1, (this.field_22790 - listTop - 70) / SUGGEST_ROW_H));
        }

        private void drawButton(class_332 context, int x1, int y1, int x2, int y2, String label, boolean primary) {
            fillRounded(context, x1, y1, x2, y2, primary ? BLUE : CARD); centered(context, field_22793, label, (x1 + x2) / 2, y1 + 10, TEXT);
        }

        @Override public boolean method_25402(class_11909 click, boolean doubled) {
            double x = click.comp_4798(), y = click.comp_4799(); int button = click.method_74245();

            // A click on a quick-pick row fills the focused target field.
            if (button == 0 && renderedSuggestionAsset != null) {
                // Dropdown rows from the last frame get the click first, so a suggestion covering
                // a slot field wins over the field.
                for (int i = 0; i < Math.min(suggestionRowBounds.size(), renderedSuggestionItems.size()); i++) {
                    int[] bounds = suggestionRowBounds.get(i);
                    if (x >= bounds[0] && x < bounds[2] && y >= bounds[1] && y < bounds[3]) {
                        selectQuickPick(renderedSuggestionItems.get(i));
                        return true;
                    }
                }
            }
            // In the bottom 64 px band, anything left of x 180 acts as BACK and reopens a fresh
            // PackMakerScreen; the export button spans field_22789 - 254 to field_22789 - 34.
            if (button == 0 && y >= this.field_22790 - 64) {
                if (x < 180) { this.field_22787.method_1507(new PackMakerScreen()); return true; }
                if (x >= this.field_22789 - 254 && x < this.field_22789 - 34) { export(); return true; }
            }
            return super.method_25402(click, doubled);
        }

        @Override public boolean method_25404(class_11908 input) {
            if (handleQuickPickKey(input.comp_4795())) return true;
            return super.method_25404(input);
        }

        private void selectQuickPick(class_1792 item) {
            if (item == null || suggestSlot < 0 || suggestSlot >= slotAssets.length) return;
            class_2960 itemId = class_7923.field_41178.method_10221(item);
            if (itemId == null || !"minecraft".equals(itemId.method_12836())) return;
            String id = itemId.method_12832();
            Asset targetAsset = slotAssets[suggestSlot];
            // Only minecraft-namespace items are accepted, and the id path goes into the recent
            // list that leads the quick-pick.
            ElytraxConfig.rememberRecentItem(id);
            String current = slotFields[suggestSlot].method_1882();
            // Keeps everything through the last separator, adds a space and the chosen id path.
            // Example: "stick, dia" plus diamond gives "stick, diamond".
            int separator = Math.max(current.lastIndexOf(','), Math.max(current.lastIndexOf(';'), current.lastIndexOf('\n')));
            String prefix = separator >= 0 ? current.substring(0, separator + 1) + " " : "";
            String value = prefix + id;
            nameValues.put(targetAsset, value); ElytraxConfig.packItemNames.put(targetAsset.file(), value); ElytraxConfig.save(field_22787);
            slotFields[suggestSlot].method_1852(value); ElytraxConfig.save(field_22787);
        }

        private boolean handleQuickPickKey(int keyCode) {
            if (suggestSlot < 0 || suggestSlot >= slotFields.length || suggestItems.isEmpty()) return false;
            // Up/Down move the highlight; Enter picks the highlighted item.
            if (keyCode == 265 || keyCode == 264) {
                int direction = keyCode == 265 ? -1 : 1;
                // Example: 8 visible rows, scroll 0, highlight 7; Down makes the highlight 8 and
                // scroll 1 so it stays in view.
                suggestHighlight = Math.max(0, Math.min(suggestItems.size() - 1, suggestHighlight + direction));
                int visible = suggestionVisibleRows();
                if (suggestHighlight < suggestScroll) suggestScroll = suggestHighlight;
                else if (suggestHighlight >= suggestScroll + visible) suggestScroll = suggestHighlight - visible + 1;
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                // Both Enter codes pick the highlighted item, clamped into the list.
                selectQuickPick(suggestItems.get(Math.max(0, Math.min(suggestItems.size() - 1, suggestHighlight))));
                return true;
            }
            return false;
        }

        public boolean mouseScrolled(double x, double y, double vertical) {
            // The dropdown scrolls first, one row per notch, when the pointer is below the focused
            // field and the list is longer than the rows shown.
            if (suggestSlot != -1 && x >= fieldX() && x <= this.field_22789 - 34 && y >= itemsTop() + suggestSlot * ROW_H + 24 && y <= this.field_22790 - 30 && suggestItems.size() > suggestionVisibleRows()) {
                int visible = suggestionVisibleRows();
                suggestScroll = Math.max(0, Math.min(suggestItems.size() - visible, suggestScroll - (int) Math.signum(vertical)));
                return true;
            }
            // Otherwise the slot window moves one asset per notch, only right of x 306 and below
            // the item area's top; layoutSlots re-clamps topIndex.
            if (assets.size() <= slotCount || x < 306 || y < itemsTop() - 10) return false;
            topIndex -= (int) Math.signum(vertical); layoutSlots(); return true;
        }
        @Override public boolean method_25401(double x, double y, double horizontal, double vertical) { return mouseScrolled(x, y, vertical); }

        private static List<String> targetNames(String value) {
            // Splits on runs of comma, semicolon and newline, cleans each part and keeps the first
            // of any duplicates. Example: "Diamond Sword; stick,stick" yields diamond_sword and
            // stick.
            LinkedHashMap<String, Boolean> unique = new LinkedHashMap<>();
            for (String part : value.split("[,;\\n]+")) {
                String target = clean(part.trim());
                if (!target.isBlank()) unique.putIfAbsent(target, Boolean.TRUE);
            }
            return new ArrayList<>(unique.keySet());
        }

        private void export() {
            // A blank name falls back to the default, and safePackName then lower-cases it to
            // "elytrax_custom_pack".
            String pack = safePackName(packName.method_1882().isBlank() ? "ElytraX_Custom_Pack" : packName.method_1882());
            String desc = description.method_1882().isBlank() ? "Custom resourcepack made with ElytraX PackMaker" : description.method_1882();
            // The description is saved before the export starts.
            ElytraxConfig.packDescription = desc;
            ElytraxConfig.save(field_22787);
            Path dir = field_22787.field_1697.toPath().resolve("resourcepacks");
            Path zip = dir.resolve(pack + ".zip");
            Path temp = dir.resolve(pack + ".zip.tmp");
            // Everything the writer needs is copied or read here, before the screen changes, so
            // the background task does not touch this screen's fields.
            List<Asset> exportAssets = List.copyOf(assets);
            Map<Asset, String> exportNames = new LinkedHashMap<>(nameValues);
            int exportFormat = ElytraxConfig.packFormat;
            class_3300 resources = field_22787.method_1478();

            // If the export cannot be queued, return to this screen and report the failure.
            field_22787.method_1507(new ExportingScreen());
            try {
                EXPORT_EXECUTOR.execute(() -> {
                    try {
                        // On success the pack is enabled through refreshGeneratedPack and
                        // DoneScreen shows the file name; on failure this screen comes back and
                        // the message goes to field_1724.method_7353.
                        writePack(temp, zip, pack, desc, exportFormat, exportAssets, exportNames, resources);
                        field_22787.execute(() -> { refreshGeneratedPack(field_22787, pack); field_22787.method_1507(new DoneScreen(zip.getFileName().toString())); });
                    } catch (Exception failure) {
                        String message = failure.getMessage() == null ? failure.getClass().getSimpleName() : failure.getMessage();
                        field_22787.execute(() -> {
                            field_22787.method_1507(this);
                            if (field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43470("ElytraX PackMaker: " + message), false);
                        });
                    }
                });
            } catch (RuntimeException e) {
                field_22787.method_1507(this);
                if (field_22787.field_1724 != null) field_22787.field_1724.method_7353(class_2561.method_43470("ElytraX PackMaker: " + e.getMessage()), false);
            }
        }

        private void writePack(Path temp, Path zip, String pack, String desc, int packFormat,
                               List<Asset> exportAssets, Map<Asset, String> exportNames,
                               class_3300 resources) throws Exception {
            try {
                Files.createDirectories(zip.getParent());
                try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(temp))) {
                    // Entry names already written; ZipOutputStream throws on a duplicate entry
                    // name, so each texture entry below checks this set first.
                    Set<String> written = new HashSet<>();
                    String fullDescription = escapeJson(desc);
                    // pack.mcmeta goes first, with the configured pack format and the escaped
                    // description.
                    String meta = "{\n  \"pack\": {\n    \"pack_format\": "
                            + packFormat + ",\n    \"description\": \"" + fullDescription + "\"\n  }\n}\n";
                    put(out, "pack.mcmeta", meta.getBytes(StandardCharsets.UTF_8));
                    // The item-mapping JSON is built alongside and written last, after every
                    // texture.
                    StringBuilder config = new StringBuilder("{\n  \"packName\": \"").append(escapeJson(pack)).append("\",\n  \"description\": \"").append(escapeJson(desc)).append("\",\n  \"items\": [\n");
                    int configIndex = 0;

                    for (Asset a : exportAssets) {
                        // Glints are written in a pass of their own before other textures; if more
                        // than one Custom Glint asset is present, the first one's bytes take both
                        // names.
                        if (!a.category().equals("Custom Glint")) continue;
                        byte[] sourceBytes;
                        if (a.custom()) sourceBytes = Files.readAllBytes(a.customPath());
                        else {
                            class_3298 resource = resources.method_14486(a.texture())
                                    .orElseThrow(() -> new IOException("Missing glint texture: " + a.file()));
                            try (InputStream input = resource.method_14482()) { sourceBytes = input.readAllBytes(); }
                        }
                        // Source bytes pass through TexturePainter.capResolution before being
                        // written.
                        byte[] glintBytes = TexturePainter.capResolution(sourceBytes);
                        // The glint is written under both texture names.
                        for (String glintPath : List.of(
                                "assets/minecraft/textures/misc/enchanted_item_glint.png",
                                "assets/minecraft/textures/misc/enchanted_glint_item.png")) {
                            if (written.add(glintPath)) {
                                out.putNextEntry(new ZipEntry(glintPath));
                                out.write(glintBytes);
                                out.closeEntry();
                            }
                        }
                    }

                    for (Asset a : exportAssets) {
                        if (a.category().equals("Custom Glint")) continue;
                        // An asset with no usable target names writes nothing and is left out of
                        // the JSON.
                        List<String> targets = targetNames(exportNames.getOrDefault(a, a.baseName()));
                        if (targets.isEmpty()) continue;
                        byte[] sourceBytes;
                        if (a.custom()) sourceBytes = Files.readAllBytes(a.customPath());
                        else {
                            class_3298 resource = resources.method_14486(a.texture()).orElseThrow(() -> new IOException("Missing source texture: " + a.file()));
                            try (InputStream input = resource.method_14482()) {
                                sourceBytes = input.readAllBytes();
                            }
                        }
                        byte[] outputBytes = TexturePainter.capResolution(sourceBytes);
                        for (String item : targets) {
                            // A target is handled as a block when the registry item is a
                            // class_1747, a vanilla block texture has that name, or the asset came
                            // from Blocks.
                            boolean blockTexture = isBlockItem(item) || isValidBlockTextureName(item) || "Blocks".equals(a.category());
                            String entry = exportPath(a, item, blockTexture);
                            // When an earlier asset already wrote this path, the later one is
                            // skipped for the texture but still listed in the JSON.
                            if (written.add(entry)) {
                                out.putNextEntry(new ZipEntry(entry)); out.write(outputBytes); out.closeEntry();
                                // Block textures are also written under item/ and block/ for
                                // the name itself and every existing vanilla alias.
                                if (blockTexture) {
                                    // Aliases are looked up only for a newly written block entry.
                                    List<String> aliases = blockAliases(item, resources);
                                    List<String> names = new ArrayList<>(); names.add(item); names.addAll(aliases);
                                    for (String alias : names) {
                                        for (String folder : List.of("item", "block")) {
                                            String aliasEntry = "assets/minecraft/textures/" + folder + "/" + alias + ".png";
                                            if (written.add(aliasEntry)) {
                                                out.putNextEntry(new ZipEntry(aliasEntry));
                                                out.write(outputBytes);
                                                out.closeEntry();
                                            }
                                        }
                                    }
                                }
                            }
                            if (configIndex++ > 0) config.append(",\n");
                            config.append("    {\"source\": \"").append(escapeJson(a.category() + "/" + a.file())).append("\", \"item\": \"").append(escapeJson(item)).append("\"}");
                        }
                    }
                    config.append("\n  ]\n}\n");
                    put(out, "elytrax-pack-config.json", config.toString().getBytes(StandardCharsets.UTF_8));
                }
                try {
                    Files.move(temp, zip, StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException ignored) {
                    Files.move(temp, zip, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                // Any failure removes the temp file and rethrows so export can report it.
                try { Files.deleteIfExists(temp); } catch (Exception ignored) {}
                throw e;
            }
        }

        /**
         * Derives a guessed item name from the file: strip folders and .png, drop a category
         * prefix and rp_<n>_, cut everything before a part of 7+ digits, and remove _random,
         * _random_esc and copy suffixes. Example: "sword_rp_3_diamond_sword_copy.png" under Sword
         * becomes "diamond_sword", returned as is when the registry or vanilla textures know it.
         */
        private static String defaultTextureName(Asset asset) {
            String value = asset.file().replace('\\', '/');
            int slash = value.lastIndexOf('/');
            if (slash >= 0) value = value.substring(slash + 1);
            while (value.toLowerCase(Locale.ROOT).endsWith(".png")) value = value.substring(0, value.length() - 4);

            value = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
            String category = asset.category().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
            if (!category.isEmpty() && value.startsWith(category + "_")) value = value.substring(category.length() + 1);
            value = value.replaceFirst("^rp_\\d+_", "");

            String[] parts = value.split("_+");
            for (int i = 0; i < parts.length - 1; i++) {
                // Example: "1234567_stick" drops the numeric part and everything before it, giving
                // "stick".
                if (!parts[i].matches("\\d{7,}")) continue;
                StringBuilder tail = new StringBuilder();
                for (int j = i + 1; j < parts.length; j++) {
                    if (tail.length() > 0) tail.append('_');
                    tail.append(parts[j]);
                }
                value = tail.toString();
                break;
            }

            value = value.replaceAll("_random_esc(?:_|$)", "_").replaceAll("_random(?:_|$)", "_")
                    .replaceAll("(?:_|-)copy(?:_\\d+)?$", "");
            if ("items".equals(category) && value.startsWith("misc_")) value = value.substring(5);
            if (isValidMinecraftItem(value) || isValidBlockTextureName(value) || isValidItemTextureName(value)) return value;

            String withoutIndex = value.replaceAll("(?:_\\d+)+$", "");
            // Generic names fall back to custom_item, keeping a trailing index of 1..6 digits.
            // Example: "image_3" gives "custom_item_3".
            if (withoutIndex.matches("(?:image|img|full|texture|icon|item|default|unknown|untitled)")) {
                String[] tail = value.split("_");
                String index = tail.length > 1 && tail[tail.length - 1].matches("\\d{1,6}")
                        ? "_" + tail[tail.length - 1] : "";
                return "custom_item" + index;
            }

            // Otherwise trailing _<digits> groups are dropped and underscores tidied; a blank
            // result gives custom_item.
            value = withoutIndex.replaceAll("^[_-]+|[_-]+$", "").replaceAll("_+", "_");
            return value.isBlank() ? "custom_item" : value;
        }

        private static String friendlySourceName(Asset asset) {
            // Example: "diamond_sword" becomes "Diamond Sword"; an empty result gives "Custom
            // Item".
            String[] parts = defaultTextureName(asset).split("_+");
            StringBuilder label = new StringBuilder();
            for (String part : parts) {
                if (part.isEmpty()) continue;
                if (label.length() > 0) label.append(' ');
                label.append(part.substring(0, 1).toUpperCase(Locale.ROOT)).append(part.substring(1));
            }
            return label.length() == 0 ? "Custom Item" : label.toString();
        }

        private static List<String> blockAliases(String name, class_3300 resources) {
            // Checks 26 suffixes against vanilla block textures and keeps those present. Example:
            // for a name like furnace, whichever of furnace_side, furnace_top or furnace_front
            // exist are returned, so the same image is also written under each of them.
            String base = textureName(name);
            List<String> result = new ArrayList<>();
            for (String suffix : List.of("_side", "_top", "_bottom", "_front", "_back", "_particle", "_stage0",
                    "_stage1", "_stage2", "_stage3", "_stage4", "_stalk", "_small_leaves", "_large_leaves", "_singleleaf",
                    "_plant", "_hanging", "_log", "_log_lit", "_fire", "_open", "_closed", "_on", "_off", "_0", "_1")) {
                String candidate = base + suffix;
                try {
                    if (resources.method_14486(class_2960.method_60655("minecraft", "textures/block/" + candidate + ".png")).isPresent()) result.add(candidate);
                } catch (Exception ignored) {}
            }
            return result;
        }

        private static String textureName(String name) {
            // Example: "minecraft:block/stone.png" becomes "minecraft/block/stone.png", then
            // "stone" once the prefixes and extension go.
            String value = clean(name.replace('\\', '/').replace(':', '/')).toLowerCase(Locale.ROOT);
            if (value.startsWith("assets/minecraft/textures/")) value = value.substring("assets/minecraft/textures/".length());
            if (value.startsWith("minecraft/")) value = value.substring("minecraft/".length());
            if (value.startsWith("textures/")) value = value.substring("textures/".length());
            if (value.startsWith("block/") || value.startsWith("item/")) value = value.substring(value.indexOf('/') + 1);
            while (value.endsWith(".png")) value = value.substring(0, value.length() - 4);
            return value;
        }

        private static String escapeJson(String s) {
            // Backslash is escaped first so the backslashes added for quotes and control
            // characters are not doubled.
            return s.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\b", "\\b").replace("\f", "\\f")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace("\t", "\\t");
        }

        /**
         * Same rules as the editor's safePackName, with a different fallback and no .zip suffix;
         * export appends .zip and .zip.tmp.
         */
        private static String safePackName(String s) {
            String value = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
            while (value.contains("..")) value = value.replace("..", "_");
            while (value.startsWith(".")) value = value.substring(1);
            return value.isBlank() ? "elytrax_custom_pack" : value;
        }

        private static void put(ZipOutputStream out, String n, byte[] b) throws Exception {
            out.putNextEntry(new ZipEntry(n)); out.write(b); out.closeEntry();
        }

        private static String exportPath(Asset asset, String name, boolean isBlock) {
            // Inventory assets map to this one path, so only their first target writes anything.
            if (asset.category().equals("Inventory")) {
                // Minecraft's survival/creative inventory container texture.
                return "assets/minecraft/textures/gui/container/inventory.png";
            }
            // Paths under assets/minecraft/textures/, block/ or item/ keep the folder that was
            // typed; bare names use the block flag. Example: "block/oak_planks" gives
            // textures/block/oak_planks.png whatever the flag, "diamond_sword" as an item gives
            // textures/item/diamond_sword.png, and "bamboo" as a block gives
            // textures/block/bamboo_stalk.png.
            String value = clean(name.replace('\\', '/').replace(':', '/')).toLowerCase(Locale.ROOT).replace("..", "_");
            String explicitPath = "";
            if (value.startsWith("assets/minecraft/textures/")) { value = value.substring("assets/minecraft/textures/".length()); explicitPath = value; }
            else {
                if (value.startsWith("minecraft/")) value = value.substring("minecraft/".length());
                if (value.startsWith("textures/")) value = value.substring("textures/".length());
                if (value.startsWith("block/") || value.startsWith("item/")) { explicitPath = value; value = value.substring(value.indexOf('/') + 1); }
            }
            while (value.endsWith(".png")) value = value.substring(0, value.length() - 4);
            // Blocks and items are separate resource trees; the folder follows the block flag.
            String folder = isBlock ? "block" : "item";
            if (isBlock && "bamboo".equals(value)) value = "bamboo_stalk";
            if (!explicitPath.isEmpty()) {
                String path = explicitPath.replaceFirst("\\.png$", "");
                if (isBlock && path.equals("block/bamboo")) path = "block/bamboo_stalk";
                return "assets/minecraft/textures/" + path + ".png";
            }
            return "assets/minecraft/textures/" + folder + "/" + value + ".png";
        }
        private static boolean isValidMinecraftItem(String name) {
            // A name counts as an item when its path, without a minecraft/ prefix and with no
            // further slash, resolves to something other than the value looked up for air; any
            // exception counts as false.
            try { String path = name.toLowerCase(Locale.ROOT).replace(':', '/'); if (path.startsWith("minecraft/")) path = path.substring("minecraft/".length()); if (path.contains("/") || path.isBlank()) return false; class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", path)); return item != null && item != class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", "air")); } catch (Exception e) { return false; }
        }
        private static boolean isValidBlockTextureName(String name) {
            // True when a vanilla texture exists at textures/block/<name>.png; the item variant
            // below checks textures/item/ the same way.
            try { String path = textureName(name); return !path.isBlank() && !path.contains("/") && class_310.method_1551().method_1478().method_14486(class_2960.method_60655("minecraft", "textures/block/" + path + ".png")).isPresent(); } catch (Exception e) { return false; }
        }
        private static boolean isValidItemTextureName(String name) {
            try { String path = textureName(name); return !path.isBlank() && !path.contains("/") && class_310.method_1551().method_1478().method_14486(class_2960.method_60655("minecraft", "textures/item/" + path + ".png")).isPresent(); } catch (Exception e) { return false; }
        }
        private static boolean isBlockItem(String name) {
            // Uses the last path segment as the id and tests the registry result against
            // class_1747.
            try { String path = name.contains("/") ? name.substring(name.lastIndexOf('/') + 1) : name; class_2960 id = class_2960.method_60655("minecraft", path); class_1792 found = class_7923.field_41178.method_63535(id); return found instanceof class_1747; } catch (Exception e) { return false; }
        }

        private static void refreshGeneratedPack(class_310 client, String packName) {
            try {
                // The pack manager is driven through its runtime method names (scanPacks,
                // getEnabledNames, setEnabledProfiles), looked up at run time. Each step may be
                // missing, and method_1521 still runs at the end.
                Object manager = client.method_1520();
                // Each reflective step is tried on its own, so a missing one skips only itself.
                try { manager.getClass().getMethod("method_14445").invoke(manager); } catch (ReflectiveOperationException ignored) {}
                try {
                    LinkedHashSet<Object> enabled = new LinkedHashSet<>();
                    try {
                        Object existing = manager.getClass().getMethod("method_29210").invoke(manager);
                        if (existing instanceof Collection<?> collection) enabled.addAll(collection);
                    } catch (ReflectiveOperationException ignored) {}
                    // The profile is removed and re-added so it sits last in the ordered set
                    // passed on. Example: pack my_pack gives "file/my_pack.zip".
                    String profileName = "file/" + packName + ".zip";
                    enabled.remove(profileName);
                    enabled.add(profileName);
                    Method enable = manager.getClass().getMethod("method_14447", Collection.class);
                    enable.invoke(manager, new ArrayList<>(enabled));
                } catch (ReflectiveOperationException ignored) {}
                client.method_1521();
            } catch (Exception ignored) {}
        }

        private static String clean(String s) {
            // Lower-cases, replaces anything outside a-z, 0-9, dot, underscore, slash and hyphen
            // with _, and strips leading slashes. Example: "/Item/Stick!" gives "item/stick_".
            String n = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._/-]", "_").replace('\\','/');
            while (n.startsWith("/")) n = n.substring(1); return n;
        }
    }

    /**
     * Placeholder shown while EXPORT_EXECUTOR writes the pack; it handles no input of its own, and
     * export replaces it when the task ends either way.
     */
    private static final class ExportingScreen extends class_437 {
        ExportingScreen(){super(class_2561.method_43470("Exporting Resource Pack"));}
        @Override protected void method_25426(){}
        @Override public void method_25394(class_332 c,int x,int y,float d){UIKit.roundedRect(c, 0,0,this.field_22789,this.field_22790,0,BG);UIKit.panel(c, this.field_22789/2-220,this.field_22790/2-70,this.field_22789/2+220,this.field_22790/2+70);centered(c,field_22793,"BUILDING YOUR RESOURCE PACK",this.field_22789/2,this.field_22790/2-12,BLUE);centered(c,field_22793,"Images are resized and compressed in the background.",this.field_22789/2,this.field_22790/2+10,TEXT);}
    }

    /**
     * Shows the saved file name after an export or an edited copy has been written.
     */
    private static final class DoneScreen extends class_437 {
        private final String file;
        DoneScreen(String file){super(class_2561.method_43470("Pack Created"));this.file=file;}
        @Override protected void method_25426(){}
        @Override public void method_25394(class_332 c,int x,int y,float d){UIKit.roundedRect(c, 0,0,this.field_22789,this.field_22790,0,BG);UIKit.panel(c, this.field_22789/2-220,this.field_22790/2-70,this.field_22789/2+220,this.field_22790/2+70);centered(c,field_22793,"RESOURCEPACK CREATED",this.field_22789/2,this.field_22790/2-12,BLUE);centered(c,field_22793,file+" saved to resourcepacks",this.field_22789/2,this.field_22790/2+8,TEXT);}
    }
}
