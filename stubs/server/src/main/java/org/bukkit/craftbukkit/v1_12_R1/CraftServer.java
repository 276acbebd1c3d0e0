// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.CraftServer): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.minecraft.server.v1_12_R1.EnumGamemode;
import net.minecraft.server.v1_12_R1.MinecraftServer;
import net.minecraft.server.v1_12_R1.PlayerList;
import net.minecraft.server.v1_12_R1.ServerNBTManager;
import net.minecraft.server.v1_12_R1.WorldData;
import net.minecraft.server.v1_12_R1.WorldServer;
import net.minecraft.server.v1_12_R1.WorldSettings;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.WorldCreator;
import org.bukkit.craftbukkit.v1_12_R1.scoreboard.CraftScoreboardManager;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_12_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_12_R1.command.VanillaCommands;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_12_R1.util.ServerLogHandler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;

/**
 * The in-memory Minecraft 1.12.2 server: a main thread ticking 20 times a second (scheduler, then
 * queued work), worlds, players, entities, plug-ins, commands and the printed output.
 */
public final class CraftServer implements Server {
    public static final String BUKKIT_VERSION = "1.12.2-R0.1-SNAPSHOT";
    /**
     * The reply to an unknown command is this fixed text, which is not the wording CraftBukkit
     * sends.
     */
    private static final String UNKNOWN_COMMAND = "No command goes by that name.";
    private final File serverDir;
    private final boolean stdout;
    private final Logger logger;
    private final SimplePluginManager pluginManager;
    private final CraftScheduler scheduler;
    private final SimpleCommandMap commandMap;
    private final CraftConsoleCommandSender consoleSender;
    private final MinecraftServer console;
    private final PlayerList playerList;
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    /** Loaded worlds by lower-cased name (plug-ins reach this map reflectively, as on the real server). */
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The name of each player that has joined, by id (the user cache an offline player's name comes from). */
    private final Map<UUID, String> playedBefore = new ConcurrentHashMap<>();
    private final Map<UUID, CraftEntity> entities = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final List<Runnable> nextTick = new CopyOnWriteArrayList<>();
    private volatile Thread mainThread;
    private volatile boolean running;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile long tickCount;

    public CraftServer(File serverDir, boolean stdout) {
        this.serverDir = serverDir.getAbsoluteFile();
        this.stdout = stdout;
        // CraftBukkit's getLogger returns the logger named Minecraft. A plug-in that writes to
        // that named logger directly does not reach this anonymous logger's handler, so its lines
        // are neither printed nor recorded here.
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new ServerLogHandler(this));
        this.scheduler = new CraftScheduler(logger);
        this.pluginManager = new SimplePluginManager(this, new File(this.serverDir, "plugins"));
        this.commandMap = new SimpleCommandMap(this);
        this.consoleSender = new CraftConsoleCommandSender(this);
        this.console = new MinecraftServer(this);
        this.playerList = new PlayerList(console);
    }

    // ---- start, main loop, stop ----

    /**
     * Starts the main thread, which loads the plug-ins (onLoad), makes the default world "world",
     * enables the plug-ins, then ticks. Returns once all that is done.
     */
    public void start(List<SimplePluginManager.Source> pluginSources) {
        CountDownLatch ready = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        running = true;
        mainThread = new Thread(() -> {
            try {
                long started = System.nanoTime();
                Bukkit.setServer(this);
                serverDir.mkdirs();
                logger.info("Stand-in server for Minecraft 1.12.2 starting");
                VanillaCommands.registerAll(this);
                List<Plugin> loaded = pluginManager.loadPlugins(pluginSources);
                // Every loaded plug-in is enabled after the default world, whatever its load
                // setting; CraftBukkit enables plug-ins marked load: STARTUP before any world
                // exists.
                createDefaultWorld();
                for (Plugin p : loaded) {
                    pluginManager.enablePlugin(p);
                }
                logger.info(String.format(Locale.ROOT, "Server up after %.3f s; type \"help\" for the commands",
                        (System.nanoTime() - started) / 1e9));
            } catch (Throwable t) {
                failure[0] = t;
                running = false;
            } finally {
                ready.countDown();
            }
            if (running) {
                loop();
            }
            finishStop();
        }, "Server thread");
        mainThread.start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("Server failed to start", failure[0]);
        }
    }

    /** Makes the default world "world" (folder <serverDir>/world). */
    private void createDefaultWorld() {
        // Only this one world is made; CraftBukkit also makes the nether and the end at start-up
        // unless its settings turn them off.
        createWorld(new WorldCreator("world"));
    }

    /** The loaded world of that name, made (with its folder) when there is none (the host's own member: the console's world verb). */
    public CraftWorld getOrCreateWorld(String name) {
        CraftWorld world = (CraftWorld) getWorld(name);
        return world != null ? world : (CraftWorld) createWorld(new WorldCreator(name));
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            // No world, entity or player is ticked here: a tick is only the next-tick work, the
            // scheduler and the queued work.
            tickCount++;
            List<Runnable> due = new ArrayList<>(nextTick);
            nextTick.removeAll(due);
            for (Runnable r : due) {
                safely(r);
            }
            scheduler.mainThreadHeartbeat(tickCount);
            next += 50_000_000L;
            long wait;
            while (running && (wait = next - System.nanoTime()) > 0) {
                try {
                    Runnable r = queue.poll(wait, TimeUnit.NANOSECONDS);
                    if (r != null) {
                        safely(r);
                    }
                } catch (InterruptedException e) {
                    running = false;
                }
            }
            if (System.nanoTime() - next > 2_000_000_000L) {
                next = System.nanoTime();
            }
        }
        Runnable r;
        while ((r = queue.poll()) != null) {
            safely(r);
        }
    }

    private void safely(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception on the main thread", t);
        }
    }

    private void finishStop() {
        try {
            logger.info("Stopping server");
            // Stopping saves neither players nor worlds here, unlike CraftBukkit's shutdown.
            pluginManager.disablePlugins();
            for (CraftPlayer p : new ArrayList<>(players.values())) {
                removePlayer(p);
            }
            scheduler.shutdown();
            pluginManager.clearPlugins();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception while stopping the server", t);
        } finally {
            running = false;
            if (Bukkit.getServer() == this) {
                Bukkit.setServer(null);
            }
            stopped.countDown();
        }
    }

    /** Stops the server; from another thread it also waits until the server has stopped. */
    public void shutdown() {
        running = false;
        if (Thread.currentThread() != mainThread) {
            queue.add(() -> { });
            awaitStop();
        }
    }

    public void awaitStop() {
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return stopped.getCount() == 0;
    }

    /** Runs work on the main thread and waits for its result (directly when already there). */
    public <T> T callOnMain(Callable<T> work) {
        if (Thread.currentThread() == mainThread) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (isStopped()) {
            throw new IllegalStateException("The server has stopped");
        }
        FutureTask<T> task = new FutureTask<>(work);
        queue.add(task);
        try {
            while (true) {
                try {
                    return task.get(100, TimeUnit.MILLISECONDS);
                } catch (java.util.concurrent.TimeoutException e) {
                    if (isStopped() && !task.isDone()) {
                        throw new IllegalStateException("The server stopped before the work ran");
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /** Runs the work at the start of the next tick. */
    public void runNextTick(Runnable work) {
        nextTick.add(work);
    }

    /** Waits until the main thread has completed the given number of further ticks. */
    public void awaitTicks(int ticks) {
        long target = tickCount + ticks;
        while (tickCount < target && running) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // ---- output ----

    /** Prints one line (colour codes stripped) to standard output and records it. */
    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        output.add(plain);
        if (stdout) {
            System.out.println(plain);
        }
    }

    /** Every printed line so far. */
    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public int getOutputSize() {
        return output.size();
    }

    public List<String> getOutputSince(int index) {
        synchronized (output) {
            return new ArrayList<>(output.subList(Math.min(index, output.size()), output.size()));
        }
    }

    // ---- players ----

    /** A player joins: a new CraftPlayer at the main world's spawn, PlayerJoinEvent, the join message to everyone. */
    public CraftPlayer join(String name) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        CraftWorld world = (CraftWorld) getWorlds().get(0);
        // Each joining player appears at the first loaded world's spawn; CraftBukkit puts a
        // returning player back at the position saved in its data file.
        CraftPlayer player = new CraftPlayer(this, name, world.getSpawnLocation());
        players.put(name.toLowerCase(Locale.ROOT), player);
        playedBefore.put(player.getUniqueId(), name);
        world.addEntity(player);
        registerEntity(player);
        // The default join text, and the quit text below, are not the game's own wording of name
        // followed by joined the game or left the game.
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " is now online");
        // Only the join event fires. The login events CraftBukkit fires first,
        // AsyncPlayerPreLoginEvent and PlayerLoginEvent, never fire here, so no plug-in can refuse
        // the join.
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) {
            broadcastMessage(event.getJoinMessage());
        }
        return player;
    }

    /** A player leaves: its menu closes, PlayerQuitEvent, the quit message to everyone, then it is gone. */
    public void quit(CraftPlayer player) {
        if (!player.isOnline()) {
            return;
        }
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " is now offline");
        pluginManager.callEvent(event);
        removePlayer(player);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) {
            broadcastMessage(event.getQuitMessage());
        }
    }

    private void removePlayer(CraftPlayer player) {
        player.setOnline(false);
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        if (player.getWorld() instanceof CraftWorld) {
            ((CraftWorld) player.getWorld()).removeEntity(player);
        }
        entities.remove(player.getUniqueId(), player);
    }

    public void kick(CraftPlayer player, String reason) {
        // No PlayerKickEvent fires, so no plug-in can cancel the kick or change its text, unlike
        // CraftBukkit.
        callOnMain(() -> {
            logger.info(player.getName() + " was cut off: " + (reason == null ? "" : ChatColor.stripColor(reason)));
            quit(player);
            return null;
        });
    }

    /**
     * A player types a line: "/..." fires PlayerCommandPreprocessEvent and runs the command; other text
     * fires AsyncPlayerChatEvent (off the main thread) and goes to its recipients as "<name> text".
     */
    public void chat(CraftPlayer player, String message) {
        if (message.startsWith("/")) {
            callOnMain(() -> {
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    logger.info(event.getPlayer().getName() + " typed the command " + event.getMessage());
                    dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
                }
                return null;
            });
            return;
        }
        // Only the asynchronous chat event fires; CraftBukkit also fires the deprecated
        // PlayerChatEvent on the main thread when that event has listeners.
        Runnable fire = () -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message,
                    new LinkedHashSet<>(getOnlinePlayers()));
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
                logger.info(line);
                for (Player p : event.getRecipients()) {
                    p.sendMessage(line);
                }
            }
        };
        if (isPrimaryThread()) {
            Thread t = new Thread(fire, "Chat Thread");
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            fire.run();
        }
    }

    public void respawnLater(CraftPlayer player) {
        runNextTick(player::respawn);
    }

    public boolean isOp(String name) {
        // Operators are kept by lower-cased name; CraftBukkit's operator list holds each player's
        // id and profile.
        return name != null && ops.contains(name.toLowerCase(Locale.ROOT));
    }

    public void setOp(String name, boolean op) {
        if (op) {
            ops.add(name.toLowerCase(Locale.ROOT));
        } else {
            ops.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    public void registerEntity(CraftEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    public void unregisterEntity(CraftEntity entity) {
        entities.remove(entity.getUniqueId(), entity);
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "CraftBukkit";
    }

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        Entity e = entities.get(id);
        return e instanceof CraftPlayer && ((CraftPlayer) e).isOnline() ? (Player) e : null;
    }

    /** The exact name, else the one online name starting with it (the shortest such). */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player p : getOnlinePlayers()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int d = p.getName().length() - lower.length();
                if (d < delta) {
                    found = p;
                    delta = d;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        return name == null ? null : players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        // A name with no online player gets an id derived from the name alone; CraftBukkit in
        // online mode looks the name up through its user cache and the game's profile service.
        return online != null ? online : new CraftOfflinePlayer(this, name, null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new CraftOfflinePlayer(this, playedBefore.get(id), id);
    }

    @Override
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    @Override
    public World getWorld(String name) {
        synchronized (worlds) {
            return worlds.get(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public World getWorld(UUID id) {
        for (World w : getWorlds()) {
            if (w.getUID().equals(id)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** Registers a loaded world by name (WorldServer does this when it is made). */
    public void addWorld(World world) {
        if (getWorld(world.getUID()) != null) {
            logger.severe("World " + world.getName() + " not loaded: a loaded world has its UID");
            return;
        }
        synchronized (worlds) {
            worlds.put(world.getName().toLowerCase(Locale.ROOT), world);
        }
    }

    /** The generator bukkit.yml names for a world: none here. */
    public ChunkGenerator getGenerator(String world) {
        return null;
    }

    public PlayerList getHandle() {
        return playerList;
    }

    public MinecraftServer getServer() {
        return console;
    }

    public CraftScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public File getWorldContainer() {
        return serverDir;
    }

    /**
     * Loads (or returns the loaded) world of that name from the world container: a WorldServer is made,
     * which registers its CraftWorld; then WorldInitEvent and WorldLoadEvent.
     */
    @Override
    public World createWorld(WorldCreator creator) {
        World existing = getWorld(creator.name());
        if (existing != null) {
            return existing;
        }
        ServerNBTManager sdm = new ServerNBTManager(getWorldContainer(), creator.name(), true, console.dataConverterManager);
        WorldData data = sdm.getWorldData();
        if (data == null) {
            WorldSettings settings = new WorldSettings(creator.seed(), EnumGamemode.getById(getDefaultGameMode().getValue()),
                    creator.generateStructures(), creator.hardcore(),
                    net.minecraft.server.v1_12_R1.WorldType.getType(creator.type().getName()));
            settings.setGeneratorSettings(creator.generatorSettings());
            data = new WorldData(settings, creator.name());
        }
        data.checkName(creator.name());
        int dimension = console.worlds.isEmpty() ? 0 : 10 + console.worlds.size();
        WorldServer handle = (WorldServer) new WorldServer(console, sdm, data, dimension, console.methodProfiler,
                creator.environment(), creator.generator()).b();
        console.worlds.add(handle);
        if (creator.generator() != null) {
            handle.getWorld().getPopulators().addAll(creator.generator().getDefaultPopulators(handle.getWorld()));
        }
        // No spawn chunks are loaded between the two events; CraftBukkit prepares the spawn area
        // of a world that keeps its spawn in memory before WorldLoadEvent.
        pluginManager.callEvent(new WorldInitEvent(handle.getWorld()));
        pluginManager.callEvent(new WorldLoadEvent(handle.getWorld()));
        return handle.getWorld();
    }

    /**
     * Unloads a world that is loaded, is not the default world and has no players: it leaves the world
     * list and the ticking worlds, its entities are gone.
     */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        if (!(world instanceof CraftWorld)) {
            return false;
        }
        CraftWorld craft = (CraftWorld) world;
        WorldServer handle = craft.getHandle();
        if (!console.worlds.contains(handle) || handle.dimension == 0 || !world.getPlayers().isEmpty()) {
            return false;
        }
        // No WorldUnloadEvent fires, so a plug-in cannot cancel the unload as it can on
        // CraftBukkit.
        if (save) {
            world.save();
        }
        synchronized (worlds) {
            worlds.remove(world.getName().toLowerCase(Locale.ROOT));
        }
        console.worlds.remove(handle);
        for (Entity e : world.getEntities()) {
            if (!(e instanceof Player)) {
                e.remove();
            }
        }
        craft.forgetChunks();
        return true;
    }

    /**
     * Does nothing; CraftBukkit writes each online player's data to disk.
     */
    @Override
    public void savePlayers() {
    }

    @Override
    public GameMode getDefaultGameMode() {
        // Fixed to survival, and createWorld takes new worlds' game mode from it; CraftBukkit
        // reports the gamemode set in server.properties.
        return GameMode.SURVIVAL;
    }

    @Override
    public StandardMessenger getMessenger() {
        return messenger;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size % 9 != 0 || size <= 0) {
            throw new IllegalArgumentException("A chest inventory's size is a positive multiple of 9, not " + size);
        }
        return new CraftInventory(holder, InventoryType.CHEST, size, title);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    /**
     * Runs a command line for the sender on the main thread (waiting for it when called from another
     * thread). An unknown command tells the sender "No command goes by that name.".
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!isPrimaryThread()) {
            return callOnMain(() -> dispatchCommand(sender, commandLine));
        }
        // A command's exception is caught and logged here, and the sender is told it failed;
        // CraftBukkit's dispatchCommand lets the CommandException reach its caller.
        try {
            if (commandMap.dispatch(sender, commandLine)) {
                return true;
            }
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Command exception: " + commandLine, ex.getCause() == null ? ex : ex.getCause());
            sender.sendMessage(ChatColor.RED + "The command failed; the console has the details.");
            return false;
        }
        sender.sendMessage(UNKNOWN_COMMAND);
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player receives the text and is counted whatever their permissions;
        // CraftBukkit sends only to senders holding the bukkit.broadcast.user permission and
        // returns their number.
        int count = 0;
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(message);
            count++;
        }
        consoleSender.sendMessage(message);
        return count;
    }
}
