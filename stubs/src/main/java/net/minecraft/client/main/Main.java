// Stand-in for Minecraft's client Main: the console that plays singleplayer from lines on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Runs the game from console lines instead of a window: it loads mods, builds the client, then
 * hands each line of standard input to handle until input ends, :quit is typed or the client stops
 * running. Lines starting with / go to the server as commands, other plain lines as chat, and
 * lines starting with : are console verbs. Minecraft's client Main parses launch options and
 * starts the windowed client instead.
 */
public class Main {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;
    private static Path gameDir;
    private static String playerName = "Player";
    private static Minecraft mc;
    private static MinecraftServer server;
    private static ServerPlayer player;

    public static void say(String tag, String text) {
        System.out.println("[" + tag + "] " + text);
    }

    public static void error(String text) {
        say("error", text);
    }

    public static void main(String[] args) throws IOException {
        gameDir = Paths.get("run");
        // Only --gameDir and --username are read, as flag and value pairs; any other flag is
        // skipped along with the word after it, and a flag in the last place is dropped.
        // Minecraft's Main accepts many more launch options.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Paths.get(args[i + 1]);
            else if (args[i].equals("--username")) playerName = args[i + 1];
        }
        ModLoader.load(gameDir);
        mc = new Minecraft(gameDir);
        mc.setJoinHandler(Main::join);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!handle(line.strip()) || !mc.isRunning()) break;
        }
        System.out.flush();
    }

    // One input line; false once the console should end.
    static boolean handle(String line) {
        if (line.isEmpty()) return true;
        try {
            return run(line);
        } catch (Throwable e) {
            // Errors other than VM errors become one error line and the console carries on;
            // out-of-memory and the like still end it. A stack overflow is reported like any other
            // error.
            if (e instanceof VirtualMachineError && !(e instanceof StackOverflowError)) throw (VirtualMachineError) e;
            error(e.getMessage() != null ? e.getMessage() : e.toString());
            if (Boolean.getBoolean("console.trace")) e.printStackTrace(System.out);
            return true;
        } finally {
            // Runs after every line, even a failed one, so block changes made so far are flushed
            // before the next line.
            if (server != null) server.flushBlockChanges();
        }
    }

    private static boolean run(String line) {
        if (line.startsWith("/")) {
            ServerPlayer p = inWorld();
            server.m_129892_().performPrefixedCommand(CommandSourceStack.of(p), line);
            return true;
        }
        if (!line.startsWith(":")) {
            inWorld().f_8906_.handleChat(line);
            return true;
        }
        String[] a = line.split("\\s+");
        String rest = line.length() > a[0].length() ? line.substring(a[0].length()).strip() : "";
        switch (a[0]) {
            case ":quit" -> { return false; }
            case ":join" -> { if (a.length > 1) joinBeside(a[1]); else join(); }
            case ":tick" -> {
                int n = a.length > 1 ? num(a, 1, 0, 1_000_000) : 1;
                for (int i = 0; i < n; i++) {
                    // Each step ticks the server first and then the client, so :tick 3 gives three
                    // of each. Minecraft times its ticks by the clock rather than by input.
                    if (server != null) server.tickServer();
                    mc.tick();
                }
            }
            case ":frame" -> mc.frame();
            case ":use" -> use(pos(a, 1));
            case ":useitem" -> useItem();
            case ":break" -> breakBlock(pos(a, 1));
            case ":place" -> place(pos(a, 1), Blocks.parseState(arg(a, 4)));
            case ":give" -> give(item(arg(a, 1)), a.length > 2 ? num(a, 2, 1, 6400) : 1);
            case ":drop" -> drop(a.length > 1 ? num(a, 1, 1, 64) : 1);
            case ":summon" -> summon(lookup(ForgeRegistries.ENTITY_TYPES, arg(a, 1), "entity"), a.length > 4 ? new Vec3(dbl(a, 2), dbl(a, 3), dbl(a, 4)) : null);
            case ":hold" -> {
                ServerPlayer p = inWorld();
                p.m_150109_().f_35977_ = num(a, 1, 0, 8);
                say("item", "Holding slot " + p.m_150109_().f_35977_ + ": " + p.m_21120_(HAND));
            }
            case ":interact" -> interact(entity(a));
            case ":attack" -> attack(entity(a));
            case ":tp" -> tp(dbl(a, 1), dbl(a, 2), dbl(a, 3));
            case ":sprint" -> sprint(dbl(a, 1));
            case ":look" -> look((float) dbl(a, 1), (float) Math.max(-90, Math.min(90, dbl(a, 2))));
            case ":fall" -> fall((float) dbl(a, 1));
            case ":respawn" -> respawn();
            case ":click" -> mc.click(need(rest, "a button label"));
            case ":type" -> mc.type(rest);
            case ":key" -> mc.key(key(arg(a, 1)));
            case ":close" -> mc.closeScreen();
            case ":createworld" -> mc.openCreateWorld();
            case ":blocks" -> blocks(pos(a, 1), num(a, 4, 0, 16));
            case ":entities" -> entities(a.length > 1 ? dbl(a, 1) : 16.0);
            case ":status" -> status();
            case ":save" -> {
                inWorld();
                server.saveAll();
                say("save", "Saved the world in " + gameDir.resolve("world"));
            }
            default -> throw new IllegalArgumentException("Unknown verb " + a[0]
                    + " (verbs: :join :tick :frame :use :useitem :break :place :give :summon :hold :interact :attack :tp :sprint :look :fall"
                    + " :respawn :click :type :key :close :createworld :blocks :entities :status :save :quit)");
        }
        return true;
    }

    private static void join() {
        if (player != null) {
            error("Already in a world");
            return;
        }
        server = new MinecraftServer(gameDir);
        player = server.login(playerName, mc::joinWorld);
    }

    // Another player, with no client of his own, logs in beside the first.
    private static void joinBeside(String name) {
        inWorld();
        if (server.m_6846_().m_11314_().stream().anyMatch(p -> p.m_36316_().getName().equals(name))) throw new IllegalArgumentException(name + " is already in the world");
        server.login(name);
    }

    // Right-click: the client's event, then the server's, then the block's own reaction.
    private static void use(BlockPos pos) {
        ServerPlayer p = inWorld();
        LocalPlayer local = mc.f_91074_;
        if (local != null && post(new PlayerInteractEvent.RightClickBlock(local, HAND, pos))) return;
        if (post(new PlayerInteractEvent.RightClickBlock(p, HAND, pos))) return;
        ServerLevel level = p.m_284548_();
        BlockState state = level.m_8055_(pos);
        // The hit is always the block's centre on its top face. Minecraft uses where the player's
        // look ray actually strikes the block.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        state.m_60734_().use(state, level, pos, p, HAND, hit);
    }

    private static void useItem() {
        ServerPlayer p = inWorld();
        LocalPlayer local = mc.f_91074_;
        if (local != null && post(new PlayerInteractEvent.RightClickItem(local, HAND))) return;
        if (post(new PlayerInteractEvent.RightClickItem(p, HAND))) return;
        ItemStack held = p.m_21120_(HAND);
        if (held.m_41619_()) throw new IllegalStateException("Nothing in hand");
        var result = held.getItem().m_7203_(p.m_284548_(), p, HAND);
        if (result != null && result.getObject() != held) p.m_21008_(HAND, result.getObject());
    }

    private static void breakBlock(BlockPos pos) {
        ServerPlayer p = inWorld();
        ServerLevel level = p.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) throw new IllegalArgumentException("No block at " + text(pos));
        if (!p.m_7500_() && state.m_60734_().m_5880_(state, p, level, pos) <= 0.0F) {
            throw new IllegalArgumentException(Blocks.describe(state) + " at " + text(pos) + " cannot be broken");
        }
        if (post(new BlockEvent.BreakEvent(level, pos, state, p))) return;
        if (level.m_7702_(pos) instanceof net.minecraft.world.level.block.entity.BaseContainerBlockEntity box) // a broken container drops what it holds
            for (int i = 0; i < box.m_6643_(); i++) if (!box.m_8020_(i).m_41619_())
                level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, box.m_8020_(i)));
        level.m_7471_(pos, false);
    }

    private static void place(BlockPos pos, BlockState state) {
        ServerPlayer p = inWorld();
        ServerLevel level = p.m_284548_();
        if (!level.m_8055_(pos).m_247087_()) throw new IllegalArgumentException(Blocks.describe(level.m_8055_(pos)) + " is in the way at " + text(pos));
        if (post(new BlockEvent.EntityPlaceEvent(level, pos, state, p))) return;
        level.m_46597_(pos, state);
    }

    private static void give(Item item, int count) {
        ServerPlayer p = inWorld();
        ItemStack stack = new ItemStack(item, count);
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
    }

    // The drop key (Q): throws N of the held stack ahead.
    private static void drop(int count) {
        ServerPlayer p = inWorld();
        ItemStack held = p.m_21120_(HAND);
        if (held.m_41619_()) throw new IllegalArgumentException("Nothing in hand to drop");
        ItemStack thrown = held.m_41777_();
        thrown.m_41764_(Math.min(count, held.m_41613_()));
        held.m_41774_(thrown.m_41613_());
        if (held.m_41619_()) p.m_21008_(HAND, ItemStack.f_41583_);
        p.m_7197_(thrown, false, true);
        p.syncInventory();
    }

    // As /summon does: a new entity of the type at X Y Z, or two blocks ahead of the player.
    private static void summon(net.minecraft.world.entity.EntityType<?> type, Vec3 at) {
        ServerPlayer p = inWorld();
        Entity e = type.m_20615_(p.m_284548_());
        if (e == null) throw new IllegalArgumentException(type + " cannot be summoned");
        Vec3 pos = at != null ? at : p.m_20182_().m_82549_(p.m_20154_().m_82542_(2.0, 0.0, 2.0));
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, p.m_146908_() + 180.0F, 0.0F);
        p.m_284548_().m_7967_(e);
    }

    private static void interact(Entity target) {
        ServerPlayer p = inWorld();
        if (post(new PlayerInteractEvent.EntityInteractSpecific(p, HAND, target))) return;
        if (post(new PlayerInteractEvent.EntityInteract(p, HAND, target))) return;
        if (target instanceof Mob mob) mob.m_6071_(p, HAND);
    }

    private static void attack(Entity target) {
        inWorld().attack(target);
    }

    // Sprints BLOCKS along the look, stopped by walls; the player keeps sprinting (0 stops).
    private static void sprint(double blocks) {
        ServerPlayer p = inWorld();
        Vec3 look = p.m_20154_().m_82542_(1.0, 0.0, 1.0);
        p.m_6858_(blocks > 0 && look.m_82556_() > 1.0E-6);
        if (p.m_20142_()) p.m_6478_(net.minecraft.world.entity.MoverType.SELF, look.m_82541_().m_82490_(blocks));
        say("move", p + (p.m_20142_() ? " sprinting" : " stopped") + " at " + p.where() + (p.f_19862_ ? ", against a wall" : ""));
    }

    // Moving into blocks calls each one's entity-inside method, as stepping into them would.
    private static void tp(double x, double y, double z) {
        ServerPlayer p = inWorld();
        ServerLevel level = p.m_284548_();
        p.m_6021_(x, y, z);
        AABB box = p.m_20191_();
        // The box is shrunk by 1e-4 on each side, so a block the player only touches at a face is
        // not entered. For a box from x 0.0 to 0.6, only x 0 is visited. Minecraft calls these
        // block methods during a later movement check rather than right after a teleport.
        for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_ + 1e-4), (int) Math.floor(box.f_82289_ + 1e-4), (int) Math.floor(box.f_82290_ + 1e-4),
                (int) Math.floor(box.f_82291_ - 1e-4), (int) Math.floor(box.f_82292_ - 1e-4), (int) Math.floor(box.f_82293_ - 1e-4))) {
            // Stops as soon as a block has moved the player to another level or killed him.
            if (p.m_9236_() != level || !p.m_6084_()) break;
            BlockState state = level.m_8055_(pos);
            if (!state.m_60795_()) state.m_60734_().m_7892_(state, level, pos.m_7949_(), p);
        }
    }

    private static void look(float yaw, float pitch) {
        ServerPlayer p = inWorld();
        for (Player each : mc.f_91074_ == null ? List.<Player>of(p) : List.<Player>of(p, mc.f_91074_)) {
            each.m_146922_(yaw);
            each.m_146926_(pitch);
            each.m_5616_(yaw);
        }
    }

    private static void fall(float blocks) {
        ServerPlayer p = inWorld();
        if (blocks < 0) throw new IllegalArgumentException("A fall is at least 0 blocks");
        p.f_19789_ = blocks;
        p.causeFallDamage(blocks, 1.0F);
    }

    private static void respawn() {
        ServerPlayer old = inWorld();
        ServerPlayer fresh = server.respawn(old);
        post(new PlayerEvent.Clone(fresh, old));
        player = fresh;
        mc.joinWorld(fresh);
    }

    private static void blocks(BlockPos c, int r) {
        ServerLevel level = inWorld().m_284548_();
        int n = 0;
        for (int y = c.m_123342_() + r; y >= c.m_123342_() - r; y--) {
            for (int x = c.m_123341_() - r; x <= c.m_123341_() + r; x++) {
                for (int z = c.m_123343_() - r; z <= c.m_123343_() + r; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    var be = level.m_7702_(pos);
                    say("block", text(pos) + " " + Blocks.describe(state) + (be == null || be.toString().isEmpty() ? "" : " " + be));
                    n++;
                }
            }
        }
        say("block", n + " non-air block(s) within " + r + " of " + text(c) + " in " + level.m_46472_().m_135782_());
    }

    private static void entities(double r) {
        ServerPlayer p = inWorld();
        ServerLevel level = p.m_284548_();
        AABB box = new AABB(p.m_20185_() - r, p.m_20186_() - r, p.m_20189_() - r, p.m_20185_() + r, p.m_20186_() + r, p.m_20189_() + r);
        List<Entity> found = level.m_6443_(Entity.class, box, e -> e.m_20280_(p) <= r * r);
        for (Entity e : found) say("entity", describe(e) + (e == p ? " (you)" : ""));
        say("entity", found.size() + " entit" + (found.size() == 1 ? "y" : "ies") + " within " + r + " blocks");
    }

    private static void status() {
        if (player == null) {
            say("status", "Not in a world; screen " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName()));
            return;
        }
        ServerPlayer p = player;
        ServerLevel level = p.m_284548_();
        say("status", p.m_36316_().getName() + " in " + level.m_46472_().m_135782_() + String.format(" at %.2f %.2f %.2f yaw %.1f pitch %.1f",
                p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_())
                + " | health " + p.m_21223_() + "/" + p.m_21233_() + " | slot " + p.m_150109_().f_35977_ + ": " + p.m_21120_(HAND)
                + " | game time " + level.m_46467_() + " day time " + level.m_46468_() + (level.m_46471_() ? " | raining" : "")
                + " | screen " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName()));
    }

    private static String describe(Entity e) {
        String name = e instanceof Player pl ? pl.m_36316_().getName() : e.m_7770_() != null ? e.m_7770_().getString() : null;
        return String.format("#%d %s%s at %.2f %.2f %.2f", e.getId(), e.getType(), name == null ? "" : " \"" + name + "\"",
                e.m_20185_(), e.m_20186_(), e.m_20189_()) + (e instanceof LivingEntity l ? " health " + l.m_21223_() + "/" + l.m_21233_()
                + String.format(" yaw %.0f head %.0f", e.m_146908_(), l.f_20885_) + (l.m_21205_().m_41619_() ? "" : " holding " + l.m_21205_()) : "")
                + (e instanceof net.minecraft.world.entity.item.ItemEntity it ? " " + it.m_32055_() : "")
                + (e.m_20145_() ? " (invisible)" : "") + (e.m_6084_() ? "" : " (dead)");
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private static ServerPlayer inWorld() {
        if (player == null) throw new IllegalStateException("Not in a world: type :join first");
        return player;
    }

    private static Entity entity(String[] a) {
        int id = num(a, 1, Integer.MIN_VALUE, Integer.MAX_VALUE);
        for (Entity e : inWorld().m_284548_().m_6443_(Entity.class, new AABB(-3e7, -2e4, -3e7, 3e7, 2e4, 3e7), e -> true)) {
            if (e.getId() == id) return e;
        }
        throw new IllegalArgumentException("No entity #" + id + " in this level (see :entities)");
    }

    private static Item item(String id) {
        return lookup(ForgeRegistries.ITEMS, id, "item");
    }

    private static <T> T lookup(IForgeRegistry<T> registry, String id, String kind) {
        ResourceLocation key = id.contains(":") ? new ResourceLocation(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1))
                : new ResourceLocation("minecraft", id);
        T value = registry.getValue(key);
        if (value == null) throw new IllegalArgumentException("Unknown " + kind + " " + key);
        return value;
    }

    // A GLFW key code, or a key name: a letter or digit, SPACE, ESCAPE, ENTER, TAB, BACKSPACE, DELETE, RIGHT, LEFT, DOWN, UP.
    private static int key(String code) {
        String name = code.toUpperCase();
        // Numbers of two or more digits are raw GLFW codes; a single digit is a key name. Letters
        // and digits give their upper-case character code, which GLFW also uses. ESCAPE to UP give
        // 256 to 265 as in GLFW, so ENTER gives 257. INSERT is accepted too.
        if (name.matches("-?\\d{2,}")) return Integer.parseInt(name);
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) return name.charAt(0);
        int i = List.of("ESCAPE", "ENTER", "TAB", "BACKSPACE", "INSERT", "DELETE", "RIGHT", "LEFT", "DOWN", "UP").indexOf(name);
        if (i >= 0) return 256 + i;
        if (name.equals("SPACE")) return 32;
        throw new IllegalArgumentException("Unknown key " + code + " (a GLFW key code or a name such as ESCAPE)");
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException(a[0] + ": missing argument " + i);
        return a[i];
    }

    private static String need(String text, String what) {
        if (text.isEmpty()) throw new IllegalArgumentException("Missing " + what);
        return text;
    }

    private static int num(String[] a, int i, int min, int max) {
        String s = arg(a, i);
        try {
            int v = Integer.parseInt(s);
            if (v < min || v > max) throw new IllegalArgumentException(a[0] + ": " + v + " is outside " + min + ".." + max);
            return v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(a[0] + ": expected a whole number but found '" + s + "'");
        }
    }

    private static double dbl(String[] a, int i) {
        String s = arg(a, i);
        try {
            double v = Double.parseDouble(s);
            if (!Double.isFinite(v) || Math.abs(v) > 3.0E7) throw new NumberFormatException();
            return v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(a[0] + ": expected a number but found '" + s + "'");
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(num(a, i, -30_000_000, 30_000_000), num(a, i + 1, -20_000, 20_000), num(a, i + 2, -30_000_000, 30_000_000));
    }

    private static String text(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }
}
