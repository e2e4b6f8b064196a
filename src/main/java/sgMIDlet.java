/*
 * Runs the metronome MIDlet. On first start it probes the platform for a phone model and picks
 * sound and canvas classes according to which API classes load, then restores or defaults the
 * registration code and the settings from two record stores. One reusable list screen, paged by
 * StringTable ids, drives navigation: soft-key commands arrive in commandAction and list items in
 * handleAction, and both lead to showList, showMenuScreen or the splash screen. Showing one of the
 * splash, list or menu screens normally destroys or disposes the others. Settings are saved in
 * destroyApp, and the code is saved whenever it is generated or accepted.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the whole application state and acts as the command listener for every canvas and the
 * registration form; the screens call back into its public methods.
 */
public class sgMIDlet extends MIDlet implements CommandListener {
    /**
     * These player settings get defaults in initialize on first run (tempo 80, 4 steps,
     * frequencies 880 and 1760, instrument 1, speed 50, octave 2, volume 128) and otherwise come
     * from loadSettings in the same order saveSettings writes them.
     */
    public int tempo = 0;
    public int stepCount = 0;
    public int lowFrequency = 0;
    public int highFrequency = 0;
    public int instrument = 0;
    public int speed = 0;
    public int octave = 0;
    public int volume = 0;
    private StringTable strings;
    public String language = null;
    public Display display;
    private SplashScreen imageScreen = null;
    private MenuScreen menuScreen = null;
    private MenuScreen2 listScreen = null;
    private Command backCommand;
    private Command selectCommand;
    private Command menuCommand;
    private Command resumeCommand;
    private Command submitCommand;
    private Command optionsCommand;
    private Command nextCommand;
    private Command goCommand;
    private Canvas menuCanvas = null;
    private Canvas listCanvas = null;
    /**
     * True while no menu screen is active or while it is paused; pauseApp pauses only when this is
     * false, and showMenuScreen and resumeMenu clear it.
     */
    public boolean menuClosed = true;
    public boolean fullScreen = false;
    public boolean soundOn = true;
    public boolean vibrationOn = true;
    public boolean backlightOn = true;
    private boolean lockFlag = false;
    /**
     * Becomes true once saved settings load or a language is picked; it decides whether
     * returnToMenu opens the language page or the main menu, and whether the language page offers
     * a Back item.
     */
    private boolean introShown = false;
    private boolean initialized = false;
    /**
     * Set when showMessage gets no displayable; the next showList shows the shared alert over the
     * list and clears it.
     */
    private boolean alertPending = false;
    private TextField codeField = null;
    private StringItem codeItem = null;
    private Form codeForm = null;
    /**
     * secretCode is the eight-character generated id shown on the registration form; enteredCode
     * is the last code typed, or a copy of secretCode right after generation.
     */
    private String secretCode = null;
    private String enteredCode = null;
    public boolean gameActionsEnabled = true;
    public boolean singleSoftKey = false;
    public boolean useAlternateSound = false;
    public boolean trialLocked = false;
    /**
     * savedSelection is the main-menu row to restore, with -1 for none; savedScroll is the
     * settings row to restore after visiting a settings subpage.
     */
    private int savedSelection = -1;
    private int savedScroll = 0;
    private int deviceId = 0;
    /**
     * Record store names; saveCode and saveSettings delete and recreate these stores, so each
     * always holds exactly the records of the last save.
     */
    private static final String codeStore = new String("amxb_gmt1_app");
    private static final String settingsStore = new String("mxb_gmt1_set");
    /**
     * A Graphics anchor constant (RIGHT, LEFT or HCENTER) that applyPhoneModel sets for the
     * soft-key label.
     */
    public int softKeyAnchor = 0;
    Alert alert = new Alert("message");
    private SoundHandler soundHandler;
    /**
     * Starts true and is cleared only when isCodeValid accepts a code; while true, the main menu
     * lists Register and prefixes its title with the unregistered text.
     */
    public boolean registered = true;
    public int pageIndex = 0;

    /**
     * initialize runs only once, so a later startApp after pauseApp keeps all screens and settings
     * as they were.
     */
    protected void startApp() {
        if (!initialized) {
            initialize();
        }
    }

    /**
     * Only an active menu screen is paused, and with force false the resume command is added only
     * if the menu reports it is running.
     */
    protected void pauseApp() {
        if (!menuClosed) {
            setMenuPaused(false);
        }
    }

    /**
     * The menu screen saves and shuts down first, then settings are written, so values the menu
     * changes are in the fields before saveSettings reads them.
     */
    protected void destroyApp(boolean unconditional) {
        if (menuScreen != null) {
            menuScreen.showMessage(strings.getString(StringTable.pleaseWait), 0, 1);
            menuScreen.resetState();
            menuScreen.saveAndExit();
        }
        saveSettings();
        display.setCurrent(null);
        imageScreen = null;
        listScreen = null;
        menuScreen = null;
        display = null;
    }

    /**
     * Order matters here: the phone model is detected before createSoundHandler, because detection
     * sets useAlternateSound, which chooses the Nokia sound class.
     */
    public void initialize() {
        display = Display.getDisplay(this);
        deviceId = detectPhoneModel();
        soundHandler = createSoundHandler();
        goCommand = new Command("GO!", Command.OK, 1);
        // The splash screen is created at once so the user sees something while the record stores
        // are read.
        showGameScreenDefault();
        imageScreen.setProgress(-1, 30);
        // A missing or unreadable code store makes a new code; otherwise the stored pair is
        // checked, which can clear registered.
        if (!loadCode()) {
            generateCode();
        } else {
            isCodeValid();
        }
        int fresh = 0;
        // loadSettings can replace deviceId with the saved model, so a model chosen earlier by the
        // user wins over the detected one.
        if (!loadSettings()) {
            fresh = 1;
            language = new String("EnUs");
            soundOn = true;
            // vibrationOn follows vibration support and backlightOn follows backlight support; the
            // list screen hides each option the handler does not support.
            if (soundHandler.supportsVibration()) {
                vibrationOn = true;
            } else {
                vibrationOn = false;
            }
            if (soundHandler.supportsBacklight()) {
                backlightOn = true;
            } else {
                backlightOn = false;
            }
            tempo = 80;
            stepCount = 4;
            lowFrequency = 880;
            highFrequency = 1760;
            instrument = 1;
            speed = 50;
            octave = 2;
            volume = 128;
        } else {
            introShown = true;
        }
        // strings must exist before applyPhoneModel, because that call builds the commands, whose
        // labels come from this table.
        strings = new StringTable(language, System.getProperty("microedition.encoding"));
        // Reapplies the key flags from the final deviceId, which may be the saved value rather
        // than the detected one.
        applyPhoneModel(deviceId);
        setBacklightOn(backlightOn);
        initialized = true;
        // A fresh install with a known model stays on the splash; a returning user with a known
        // model goes to the menu; any case with model 0 first asks for the phone model.
        if (fresh != 0 && deviceId > 0) {
            imageScreen.setProgress(0, 0);
        } else if (deviceId > 0) {
            returnToMenu();
        } else {
            showList(StringTable.phoneModel);
        }
    }

    /**
     * Returns a model id from the lower-cased platform string and sets side flags. Example:
     * "nokia3650..." gives 204, turns off game actions and, through that, sets useAlternateSound;
     * "sonyericssonk700" gives 202; an unknown vendor gives 0. A null property throws inside the
     * try and also gives 0.
     */
    private int detectPhoneModel() {
        softKeyAnchor = Graphics.RIGHT;
        singleSoftKey = false;
        int model = 0;
        try {
            String platform = System.getProperty("microedition.platform").toLowerCase();
            if (platform.indexOf("nokia") > -1) {
                if (platform.startsWith("nokia3650") || platform.startsWith("nokia3600")) {
                    model = 204;
                    gameActionsEnabled = false;
                } else {
                    model = 201;
                }
                // useAlternateSound is never reset later, so it stays fixed for the whole run once
                // set here.
                if (!gameActionsEnabled || platform.startsWith("nokia7650") || platform.startsWith("nokia6320")) {
                    useAlternateSound = true;
                }
            } else if (platform.indexOf("nec") > -1) {
                model = 205;
            } else if (platform.indexOf("sonyericsson") > -1) {
                if (platform.indexOf("z500") > -1 || platform.indexOf("f500") > -1 || platform.indexOf("p910") > -1) {
                    model = 205;
                } else {
                    model = 202;
                }
            }
        } catch (Exception e) {
            model = 0;
        }
        return model;
    }

    /**
     * Resets the key and soft key flags from the model id: 204 drops game actions, 206 anchors the
     * soft key left, 207..209 show a single soft key, 210 a single one centred; other ids keep the
     * defaults.
     */
    private void applyPhoneModel(int model) {
        // All three flags go back to their defaults first, so switching from, say, 210 to 201
        // leaves no centred single soft key behind.
        gameActionsEnabled = true;
        singleSoftKey = false;
        softKeyAnchor = Graphics.RIGHT;
        if (model == 204) {
            gameActionsEnabled = false;
        } else if (model > 205 && 207 > model) {
            softKeyAnchor = Graphics.LEFT;
        } else if (model > 206 && 210 > model) {
            singleSoftKey = true;
        } else if (model == 210) {
            singleSoftKey = true;
            softKeyAnchor = Graphics.HCENTER;
        }
        // Stored so saveSettings persists the choice and the phone-model page can preselect it.
        deviceId = model;
        // Commands are rebuilt because singleSoftKey changes the label of selectCommand; the
        // old commands are detached first so the list never carries stale ones.
        if (listScreen != null) {
            ((ScreenSwitcher)listCanvas).removeScreenCommand(selectCommand);
            ((ScreenSwitcher)listCanvas).removeScreenCommand(nextCommand);
            buildCommands();
            ((ScreenSwitcher)listCanvas).addScreenCommand(selectCommand);
        } else {
            buildCommands();
        }
    }

    /**
     * Recreates every command and the registration form from the current strings, so it must run
     * after strings is set and again after a language change; the form shows secretCode as the
     * user's id.
     */
    public void buildCommands() {
        optionsCommand = new Command(strings.getString(StringTable.mainMenu), Command.BACK, 2);
        menuCommand = new Command(strings.getString(StringTable.menu), Command.OK, 1);
        resumeCommand = new Command(strings.getString(StringTable.resume), Command.OK, 1);
        backCommand = new Command(strings.getString(StringTable.exit), Command.BACK, 2);
        // With a single soft key the select command carries the Settings label instead of Select.
        if (singleSoftKey) {
            selectCommand = new Command(strings.getString(StringTable.settings), Command.SCREEN, 1);
        } else {
            selectCommand = new Command(strings.getString(StringTable.select), Command.SCREEN, 1);
        }
        submitCommand = new Command(strings.getString(StringTable.ok), Command.BACK, 2);
        nextCommand = new Command(strings.getString(StringTable.back), Command.BACK, 2);
        codeField = new TextField(new StringBuffer().append(strings.getString(StringTable.code)).append(":").toString(), "", 11, TextField.ANY);
        codeItem = new StringItem(new StringBuffer().append(strings.getString(StringTable.yourId)).append(": ").toString(), secretCode);
        codeForm = new Form(strings.getString(StringTable.register));
        codeForm.addCommand(submitCommand);
        codeForm.addCommand(nextCommand);
        codeForm.append(codeItem);
        codeForm.append(codeField);
        codeForm.setCommandListener(this);
    }

    /**
     * Exits only when listScreen's showMessage, called through confirm, returns true; listScreen
     * must exist here.
     */
    public void exitApp() {
        if (confirm(strings.getString(StringTable.pleaseWait), listScreen)) {
            try {
                destroyApp(false);
                notifyDestroyed();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Unable to exit application\n").append(e).toString());
            }
        }
    }

    /**
     * Shows the message on the given list screen and returns what that screen's showMessage
     * returns; several callers ignore the result and use it only to show a wait notice.
     */
    private boolean confirm(String message, MenuScreen2 screen) {
        return screen.showMessage(message, 0, 1);
    }

    /**
     * Handles the GO command on the splash: before initialize finishes it only updates progress;
     * afterwards splash state 0 moves to state 4, and any other state stops the splash and opens
     * the menu list.
     */
    public void startGame() {
        if (imageScreen == null) {
            return;
        }
        if (initialized) {
            int state = imageScreen.getState();
            if (state == 0) {
                imageScreen.enterState((byte) 4, "/noimage.png");
            } else {
                imageScreen.stop();
                returnToMenu();
            }
        } else {
            imageScreen.setProgress(5, 0);
        }
    }

    /**
     * Commands are matched by identity, so commands from before the last buildCommands no longer
     * match any branch.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == optionsCommand && menuScreen != null) {
            menuScreen.saveAndExit();
        } else if (command == menuCommand) {
            setMenuPaused(false);
        } else if (command == resumeCommand) {
            resumeMenu();
        } else if (command == goCommand) {
            startGame();
        } else if (command == submitCommand) {
            if (displayable == codeForm) {
                submitCode();
            }
        } else if (command == backCommand) {
            // Back on the main menu opens the exit confirmation page; Back on that page exits; on
            // other pages it does nothing.
            if (listScreen != null) {
                if (listScreen.getPriority() == StringTable.mainMenu) {
                    showList(StringTable.exit);
                } else if (listScreen.getPriority() == StringTable.exit) {
                    exitApp();
                }
            }
        } else if (command == nextCommand) {
            // Next leaves settings or the exit page to the main menu, leaves the registration form
            // to the unchanged list, and leaves any other subpage (language, model, sound and so
            // on) to settings.
            if (listScreen.getPriority() == StringTable.settings || listScreen.getPriority() == StringTable.exit) {
                showList(StringTable.mainMenu);
            } else if (displayable == codeForm) {
                display.setCurrent(listScreen.canvas);
            } else {
                showList(StringTable.settings);
            }
        }
    }

    /**
     * List items carry StringTable ids or phone model ids; the Quit and Back items are routed
     * through commandAction so they act exactly like the matching soft keys.
     */
    public void handleAction(short action, Displayable displayable) {
        if (action == StringTable.exit) {
            commandAction(backCommand, displayable);
        } else if (action == StringTable.back) {
            commandAction(nextCommand, displayable);
        } else if (action == StringTable.italian) {
            if (confirm(strings.getString(StringTable.pleaseWait), listScreen)) {
                changeLanguage("Ita");
            }
        } else if (action == StringTable.english) {
            if (confirm(strings.getString(StringTable.pleaseWait), listScreen)) {
                changeLanguage("EnUs");
            }
        } else if (action == StringTable.settings) {
            showList(StringTable.settings);
        } else if (action == StringTable.register) {
            showCodeForm();
        } else if (action == StringTable.intro) {
            showGameScreenDefault();
        } else if (action == StringTable.help) {
            showBackdrop();
        } else if (action == StringTable.language) {
            showList(StringTable.language);
        } else if (action == StringTable.phoneModel) {
            showList(StringTable.phoneModel);
        } else if (action == StringTable.sound) {
            showList(StringTable.sound);
        } else if (action == StringTable.vibration) {
            showList(StringTable.vibration);
        } else if (action == StringTable.backlight) {
            showList(StringTable.backlight);
        } else if (action == StringTable.on) {
            // On and Off items apply to whichever option page is showing, which is known from the
            // list's priority, and then return to settings.
            if (listScreen.getPriority() == StringTable.sound) {
                setSoundOn(true);
            } else if (listScreen.getPriority() == StringTable.vibration) {
                setVibrationOn(true);
            } else if (listScreen.getPriority() == StringTable.backlight) {
                setBacklightOn(true);
            }
            showList(StringTable.settings);
        } else if (action == StringTable.off) {
            if (listScreen.getPriority() == StringTable.sound) {
                setSoundOn(false);
            } else if (listScreen.getPriority() == StringTable.vibration) {
                setVibrationOn(false);
            } else if (listScreen.getPriority() == StringTable.backlight) {
                setBacklightOn(false);
            }
            showList(StringTable.settings);
        } else if (action == StringTable.metronome) {
            showMenuScreen((byte) 1);
        } else if (action == StringTable.instrument) {
            showMenuScreen((byte) 2);
        } else if (action == StringTable.sequencer) {
            showMenuScreen((byte) 3);
        } else if (action == StringTable.patterns) {
            showMenuScreen((byte) 4);
        } else if (action > 200) {
            applyPhoneModel(action);
            if (introShown) {
                showList(StringTable.settings);
            } else {
                showGameScreenDefault();
            }
        }
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setVibrationOn(boolean on) {
        vibrationOn = on;
    }

    /**
     * The handler is told only when the device supports the backlight; the flag is stored either way.
     */
    public void setBacklightOn(boolean enabled) {
        backlightOn = enabled;
        if (soundHandler.supportsBacklight()) {
            soundHandler.setBacklight(enabled);
        }
    }

    /**
     * wasIntro holds the value from before introShown is forced true, so the first language choice
     * leads to the main menu and later ones back to settings.
     */
    public void changeLanguage(String newLanguage) {
        boolean wasIntro = introShown;
        introShown = true;
        // Choosing the current language skips the reload, and no commands are rebuilt.
        if (!language.equals(newLanguage)) {
            language = new String(newLanguage);
            // The select and next commands are detached before the rebuild and the new select
            // command is attached, because the old Command objects carry the previous language's
            // labels.
            strings = new StringTable(language, System.getProperty("microedition.encoding"));
            ((ScreenSwitcher)listCanvas).removeScreenCommand(selectCommand);
            ((ScreenSwitcher)listCanvas).removeScreenCommand(nextCommand);
            buildCommands();
            ((ScreenSwitcher)listCanvas).addScreenCommand(selectCommand);
        }
        if (wasIntro) {
            showList(StringTable.settings);
        } else {
            showList(StringTable.mainMenu);
        }
    }

    /**
     * Does nothing while a splash exists, so at most one image screen is built; the main-menu row
     * is remembered for when the list comes back.
     */
    private void showGameScreenDefault() {
        if (imageScreen != null) {
            return;
        }
        if (listScreen != null) {
            savedSelection = listScreen.getSelectedIndex();
        }
        showGameScreen((byte)0, "/noimage.png");
        imageScreen.setProgress(0, 0);
    }

    /**
     * Shows the help backdrop as a splash in state 3 without the progress call used for the intro.
     */
    private void showBackdrop() {
        if (imageScreen != null) {
            return;
        }
        if (listScreen != null) {
            savedSelection = listScreen.getSelectedIndex();
        }
        showGameScreen((byte)3, "/sfondo2.png");
    }

    /**
     * Builds a new canvas and splash each time; showList later disposes it and sets imageScreen to
     * null.
     */
    private void showGameScreen(byte stateCode, String imagePath) {
        Canvas canvas = createCanvas();
        imageScreen = new SplashScreen(this, strings, canvas, 0, 0xFFFFFF, 0xFFFF00, 0xFFCC00);
        ((ScreenSwitcher)canvas).showGameScreen(imageScreen);
        ((ScreenSwitcher)canvas).addScreenCommand(goCommand);
        imageScreen.enterState(stateCode, imagePath);
        display.setCurrent(imageScreen.canvas);
    }

    /**
     * The list is shown before the menu screen is destroyed, so the display always has a current
     * screen; the gc calls surround the release of the menu screen's resources.
     */
    public void returnToMenu() {
        System.gc();
        if (!introShown) {
            showList(StringTable.language);
        } else {
            showList(StringTable.mainMenu);
        }
        if (menuScreen != null) {
            menuScreen.destroy();
            menuScreen = null;
            menuCanvas = null;
        }
        System.gc();
    }

    /**
     * Rebuilds the single list screen as the page named by action; the page id stored with
     * setPriority at the end is what commandAction and handleAction check to know where the user
     * is.
     */
    public void showList(short action) {
        int selected = 0;
        if (listScreen == null) {
            listCanvas = createCanvas();
            listScreen = new MenuScreen2(this, listCanvas);
            ((ScreenSwitcher)listCanvas).showOptionsScreen(listScreen);
            listScreen.setBackground("/sfondo2.png");
            ((ScreenSwitcher)listCanvas).addScreenCommand(selectCommand);
        } else {
            // The row selected on the page being left is kept in selected, so it can be stored as
            // savedSelection or savedScroll.
            selected = listScreen.getSelectedIndex();
            listScreen.clear();
            // Each page attaches either nextCommand or backCommand; the one found is removed
            // before the new page adds its own, and anything other than nextCommand is treated as
            // backCommand.
            Command command = listScreen.getCommand(2);
            if (command != null) {
                if (command == nextCommand) {
                    ((ScreenSwitcher)listCanvas).removeScreenCommand(nextCommand);
                } else {
                    ((ScreenSwitcher)listCanvas).removeScreenCommand(backCommand);
                }
            }
        }
        listScreen.setLayout(8, 1);
        if (action == StringTable.mainMenu) {
            ((ScreenSwitcher)listCanvas).addScreenCommand(backCommand);
            listScreen.addItem(strings.getString(StringTable.help), StringTable.help);
            listScreen.addItem(strings.getString(StringTable.settings), StringTable.settings);
            listScreen.addItem(strings.getString(StringTable.metronome), StringTable.metronome);
            listScreen.addItem(strings.getString(StringTable.instrument), StringTable.instrument);
            listScreen.addItem(strings.getString(StringTable.sequencer), StringTable.sequencer);
            listScreen.addItem(strings.getString(StringTable.patterns), StringTable.patterns);
            listScreen.addItem(strings.getString(StringTable.intro), StringTable.intro);
            // registered is true until a code is accepted, so Register and the unregistered title
            // appear only before registration.
            if (registered) {
                listScreen.addItem(strings.getString(StringTable.register), StringTable.register);
            }
            listScreen.addItem(strings.getString(StringTable.quit), StringTable.exit);
            if (registered) {
                listScreen.setTitle(new StringBuffer().append(strings.getString(StringTable.unregistered)).append(" - ").append(strings.getString(StringTable.mainMenu)).toString());
            } else {
                listScreen.setTitle(strings.getString(StringTable.mainMenu));
            }
            if (savedSelection >= 0) {
                listScreen.setSelectedIndex(savedSelection);
            }
        } else if (action == StringTable.settings) {
            // The menu row chosen is kept so that returning to the menu restores it; coming back
            // from a settings subpage keeps the row saved before.
            if (listScreen.getPriority() == StringTable.mainMenu) {
                savedSelection = selected;
            }
            ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
            if (language.equals("EnUs")) {
                listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.language)).append(" ").append(strings.getString(StringTable.english)).toString(), StringTable.language);
            } else {
                listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.language)).append(" ").append(strings.getString(StringTable.italian)).toString(), StringTable.language);
            }
            listScreen.addItem(strings.getString(StringTable.phoneModel), StringTable.phoneModel);
            if (soundOn) {
                listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.sound)).append(" ").append(strings.getString(StringTable.on)).toString(), StringTable.sound);
            } else {
                listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.sound)).append(" ").append(strings.getString(StringTable.off)).toString(), StringTable.sound);
            }
            // Vibration and backlight rows are hidden when trialLocked is set or the handler lacks
            // support, so the rows after them move up.
            if (!trialLocked && soundHandler.supportsVibration()) {
                if (vibrationOn) {
                    listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.vibration)).append(" ").append(strings.getString(StringTable.on)).toString(), StringTable.vibration);
                } else {
                    listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.vibration)).append(" ").append(strings.getString(StringTable.off)).toString(), StringTable.vibration);
                }
            }
            if (!trialLocked && soundHandler.supportsBacklight()) {
                if (backlightOn) {
                    listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.backlight)).append(" ").append(strings.getString(StringTable.on)).toString(), StringTable.backlight);
                } else {
                    listScreen.addItem(new StringBuffer().append(strings.getString(StringTable.backlight)).append(" ").append(strings.getString(StringTable.off)).toString(), StringTable.backlight);
                }
            }
            listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
            listScreen.setTitle(strings.getString(StringTable.settings));
            // Row 0 is the default selection, so only a positive saved row needs restoring.
            if (savedScroll > 0) {
                listScreen.setSelectedIndex(savedScroll);
            }
        } else {
            // Entering any subpage from settings records the settings row, which the settings
            // branch restores when the user comes back.
            savedScroll = selected;
            if (action == StringTable.language) {
                // On the first run the language page has no Back item or Next command, so the user
                // must pick a language.
                if (introShown) {
                    ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                    if (language.equals("EnUs")) {
                        listScreen.addItem(strings.getString(StringTable.italian), StringTable.italian);
                    } else {
                        listScreen.addItem(strings.getString(StringTable.english), StringTable.english);
                    }
                    listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
                } else {
                    listScreen.addItem(strings.getString(StringTable.italian), StringTable.italian);
                    listScreen.addItem(strings.getString(StringTable.english), StringTable.english);
                }
            } else if (action == StringTable.phoneModel) {
                listScreen.setLayout(8, 4);
                // Without a known model the page offers no Next command, so a model must be chosen
                // before continuing.
                if (deviceId > 0) {
                    ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                }
                listScreen.addItem("Default/midp1/Nokia", (short) 201);
                listScreen.addItem("S.E. s-k700/500-508", (short) 202);
                listScreen.addItem("S.E. z1010", (short) 203);
                listScreen.addItem("Nokia 3600/3650", (short) 204);
                listScreen.addItem("S.E. p900-910/f-z500", (short) 205);
                listScreen.addItem("Nec", (short) 206);
                listScreen.addItem("Siem cx65", (short) 207);
                listScreen.addItem("Moto v300-600", (short) 208);
                listScreen.addItem("Moto e80/398/a760", (short) 209);
                listScreen.addItem("Moto v980", (short) 210);
                // Ids are listed in order from 201, so the row index is the id minus 201; for
                // example 204 selects row 3, Nokia 3600/3650.
                if (deviceId > 200) {
                    listScreen.setSelectedIndex(deviceId - 201);
                }
            } else if (action == StringTable.exit) {
                ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                listScreen.addItem(strings.getString(StringTable.quit), StringTable.exit);
                listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
            } else if (action == StringTable.sound) {
                ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                if (soundOn) {
                    listScreen.addItem(strings.getString(StringTable.off), StringTable.off);
                } else {
                    listScreen.addItem(strings.getString(StringTable.on), StringTable.on);
                }
                listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
            } else if (action == StringTable.vibration) {
                ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                if (vibrationOn) {
                    listScreen.addItem(strings.getString(StringTable.off), StringTable.off);
                } else {
                    listScreen.addItem(strings.getString(StringTable.on), StringTable.on);
                }
                listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
            } else if (action == StringTable.backlight) {
                ((ScreenSwitcher)listCanvas).addScreenCommand(nextCommand);
                if (backlightOn) {
                    listScreen.addItem(strings.getString(StringTable.off), StringTable.off);
                } else {
                    listScreen.addItem(strings.getString(StringTable.on), StringTable.on);
                }
                listScreen.addItem(strings.getString(StringTable.back), StringTable.back);
            }
            // The subpage title is the text of the id that opened it.
            listScreen.setTitle(strings.getString(action));
        }
        listScreen.setPriority(action);
        listScreen.showMessage(null, 0, 0);
        // Showing any list releases the splash, so returning from intro or help frees its image.
        if (imageScreen != null) {
            imageScreen.dispose();
            imageScreen = null;
        }
        // A message queued by showMessage with no displayable appears here over the list, which
        // then becomes current when the alert ends.
        if (alertPending) {
            display.setCurrent(alert, listScreen.canvas);
            alertPending = false;
        } else {
            display.setCurrent(listScreen.canvas);
        }
    }

    /**
     * With a displayable the alert shows at once and returns to it; with null it is queued for the
     * next showList. A null text reuses the alert's previous string.
     */
    public void showMessage(String text, boolean forever, Displayable displayable, int timeout) {
        if (text != null) {
            alert.setString(text);
        }
        if (forever) {
            alert.setTimeout(Alert.FOREVER);
        } else {
            alert.setTimeout(timeout);
        }
        if (displayable != null) {
            alertPending = false;
            display.setCurrent(alert, displayable);
        } else {
            alertPending = true;
        }
    }

    /**
     * The list screen is destroyed before the menu screen is built, and gc runs in between, so the
     * two screens do not exist at the same time.
     */
    public void showMenuScreen(byte mode) {
        if (listScreen != null) {
            savedSelection = listScreen.getSelectedIndex();
            // Called for the wait notice it displays; its result is ignored.
            confirm(strings.getString(StringTable.pleaseWait), listScreen);
            listScreen.destroy();
            listScreen = null;
        }
        menuClosed = false;
        System.gc();
        menuCanvas = createCanvas();
        menuScreen = new MenuScreen(this, strings, menuCanvas, soundHandler);
        ((ScreenSwitcher)menuCanvas).showMenuScreen(menuScreen);
        ((ScreenSwitcher)menuCanvas).addScreenCommand(menuCommand);
        ((ScreenSwitcher)menuCanvas).addScreenCommand(optionsCommand);
        display.setCurrent(menuCanvas);
        // The mode is set after the canvas is current; modes 1 to 4 come from the metronome,
        // instrument, sequencer and patterns items.
        menuScreen.setMode(mode);
    }

    /**
     * Swaps the menu command for resume, pauses the sound and suspends the menu screen; force adds
     * resume even when the menu does not report running.
     */
    public void setMenuPaused(boolean force) {
        if (menuScreen != null) {
            menuClosed = true;
            ((ScreenSwitcher)menuCanvas).removeScreenCommand(menuCommand);
            // If the menu is not running and force is false, no resume command is added, and
            // resumeMenu would do nothing anyway.
            if (menuScreen.isRunning() || force) {
                ((ScreenSwitcher)menuCanvas).addScreenCommand(resumeCommand);
            }
            soundHandler.pausePlayback();
            menuScreen.suspendGame();
        }
    }

    /**
     * Reverses setMenuPaused only when the menu still reports running; the game resumes before
     * playback so the sound restarts with the game already active.
     */
    public void resumeMenu() {
        if (menuScreen != null && menuScreen.isRunning()) {
            ((ScreenSwitcher)menuCanvas).removeScreenCommand(resumeCommand);
            ((ScreenSwitcher)menuCanvas).addScreenCommand(menuCommand);
            menuClosed = false;
            menuScreen.resumeGame();
            soundHandler.resumePlayback();
        }
    }

    /**
     * Shows the form built by buildCommands; its Next command returns to the list as it was.
     */
    private void showCodeForm() {
        if (listScreen != null) {
            savedSelection = listScreen.getSelectedIndex();
        }
        display.setCurrent(codeForm);
    }

    /**
     * On success the message is queued, then the main menu is rebuilt and shows it, and only then
     * is the code stored; on failure the alert shows at once and returns to the list canvas.
     */
    private void submitCode() {
        enteredCode = new String(codeField.getString());
        if (isCodeValid()) {
            showMessage(new StringBuffer().append(strings.getString(StringTable.register)).append(": ").append(strings.getString(StringTable.ok)).append("!!").toString(), true, null, 1000);
            showList(StringTable.mainMenu);
            saveCode();
        } else {
            showMessage(new StringBuffer().append(strings.getString(StringTable.register)).append(": ").append(strings.getString(StringTable.wrongCode)).append("!!").toString(), true, listScreen.canvas, 1000);
        }
    }

    /**
     * Builds eight characters, each chosen at random between a digit 0 to 9 (codes 48 to 57) and a
     * lowercase a to z (codes 97 to 122).
     */
    private void generateCode() {
        StringBuffer buffer = new StringBuffer(8);
        for (int i = 0; i < 8; i++) {
            switch (Utils.randomInt(1, 2)) {
            case 1:
                buffer.append((char) Utils.randomInt(48, 57));
                break;
            case 2:
                buffer.append((char) Utils.randomInt(97, 122));
                break;
            }
        }
        secretCode = new String(buffer.toString());
        // enteredCode starts equal to secretCode, and isCodeValid rejects a code that starts with
        // secretCode, so a newly generated code leaves the app unregistered.
        enteredCode = new String(buffer.toString());
        Object placeholder = null;
        saveCode();
    }

    // Decodes the 11-character entered code and compares it with the generated one.
    private boolean isCodeValid() {
        // Returns false unless an 11-character code decodes, position by position, to secretCode;
        // only on success is registered cleared.
        if (secretCode == null || enteredCode == null) {
            return false;
        }
        // This also rejects the stored pair right after generateCode, because both strings are
        // equal then.
        if (enteredCode.startsWith(secretCode)) {
            return false;
        }
        if (enteredCode.length() != 11) {
            return false;
        }
        char head;
        // Applies shiftChar with 7 to the first character until the next result would not be above
        // '0'; the last value minus 48 gives headIndex, the position of the probe character.
        for (head = enteredCode.charAt(0); Utils.shiftChar(head, 7, true, false) > '0'; head = Utils.shiftChar(head, 7, true, false)) {
        }
        int headIndex = head - 48;
        char probe = enteredCode.charAt(headIndex);
        int probeSteps = 0;
        // Counts the shifts by 1 that stay at or above '/'; after the decrement, probeSteps is the
        // shift amount used for decoding.
        while (Utils.shiftChar(probe, 1, true, false) >= '/') {
            probe = Utils.shiftChar(probe, 1, true, false);
            probeSteps++;
        }
        probeSteps--;
        char tail;
        // The character three places after the probe is reduced in steps of 4 in the same way,
        // giving groupSize.
        for (tail = enteredCode.charAt(headIndex + 3); Utils.shiftChar(tail, 4, true, false) > '0'; tail = Utils.shiftChar(tail, 4, true, false)) {
        }
        int groupSize = tail - 48;
        int codeIndex = 0;
        int groupCount = 0;
        boolean flip = true;
        // Positions 1 to 10 are read, skipping headIndex and headIndex + 3, so the eight remaining
        // characters are compared in order with the eight of secretCode when both marker positions
        // fall within that range.
        for (int pos = 1; pos < 11; pos++) {
            if (pos == headIndex || pos == headIndex + 3) {
                pos++;
            }
            char ch = enteredCode.charAt(pos);
            // The flip direction alternates after every groupSize characters; for example, with
            // groupSize 2 the characters decode in pairs that alternate direction.
            if (groupCount >= groupSize) {
                flip = !flip;
                groupCount = 0;
            }
            char decoded = Utils.shiftChar(ch, probeSteps, flip, true);
            groupCount++;
            if (decoded != secretCode.charAt(codeIndex)) {
                return false;
            }
            codeIndex++;
        }
        // Reached only after all eight characters matched; it clears registered and returns true.
        registered = false;
        return false == false;
    }

    /**
     * Reads the generated code from record 1 and the entered code from record 2; a missing store
     * or any read failure returns false, which makes initialize generate a new code.
     */
    private boolean loadCode() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        int index = 0;
        boolean loaded;
        if (recordStore.open(codeStore, false)) {
            try {
                int slot = 1;
                secretCode = new String(recordStore.readRecord(slot++));
                enteredCode = new String(recordStore.readRecord(slot++));
                recordStore.close();
                loaded = true;
            } catch (Exception e) {
                loaded = false;
                recordStore.close();
            }
        } else {
            loaded = false;
        }
        Object placeholder = null;
        return loaded;
    }

    /**
     * Deleting first and then recreating means the store holds exactly two records, numbered 1 and
     * 2 as loadCode expects.
     */
    private void saveCode() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        recordStore.delete(codeStore);
        recordStore.open(codeStore, true);
        recordStore.writeRecords(new String[] {
                secretCode, enteredCode
        });
        recordStore.close();
        Object placeholder = null;
    }

    /**
     * Reads fourteen records in the exact order saveSettings writes them; any missing record or
     * unparsable number returns false, and initialize then applies its defaults.
     */
    private boolean loadSettings() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        boolean loaded;
        if (recordStore.open(settingsStore, false)) {
            try {
                int slot = 1;
                language = new String(recordStore.readRecord(slot++));
                // Booleans are stored as "T" or "F"; any value other than "T" reads as false.
                soundOn = recordStore.readRecord(slot++).compareTo("T") == 0;
                vibrationOn = recordStore.readRecord(slot++).compareTo("T") == 0;
                backlightOn = recordStore.readRecord(slot++).compareTo("T") == 0;
                tempo = Integer.parseInt(recordStore.readRecord(slot++));
                stepCount = Integer.parseInt(recordStore.readRecord(slot++));
                pageIndex = Integer.parseInt(recordStore.readRecord(slot++));
                instrument = Integer.parseInt(recordStore.readRecord(slot++));
                speed = Integer.parseInt(recordStore.readRecord(slot++));
                octave = Integer.parseInt(recordStore.readRecord(slot++));
                lowFrequency = Integer.parseInt(recordStore.readRecord(slot++));
                highFrequency = Integer.parseInt(recordStore.readRecord(slot++));
                volume = Integer.parseInt(recordStore.readRecord(slot++));
                deviceId = Integer.parseInt(recordStore.readRecord(slot++));
                recordStore.close();
                loaded = true;
            } catch (Exception e) {
                loaded = false;
                recordStore.close();
            }
        } else {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Record order must stay in step with loadSettings; inserting a field anywhere other than the
     * end shifts every later slot.
     */
    private void saveSettings() {
        RecordStoreHelper recordStore = new RecordStoreHelper();
        recordStore.delete(settingsStore);
        recordStore.open(settingsStore, true);
        recordStore.writeRecords(new String[] {
                language, soundOn ? "T" : "F", vibrationOn ? "T" : "F", backlightOn ? "T" : "F", Integer.toString(tempo), Integer.toString(stepCount), Integer.toString(pageIndex), Integer.toString(instrument), Integer.toString(speed),
                Integer.toString(octave), Integer.toString(lowFrequency), Integer.toString(highFrequency), Integer.toString(volume), Integer.toString(deviceId)
        });
        recordStore.close();
    }

    // Picks the sound implementation by the APIs the device offers.
    private SoundHandler createSoundHandler() {
        // Candidate classes are loaded by name, and a missing class throws, which moves the choice
        // to the next fallback: the Nokia classes, then the media API, and finally the silent base
        // handler.
        try {
            Class.forName("com.nokia.mid.sound.Sound");
            Class.forName("com.nokia.mid.ui.DeviceControl");
            Class handlerClass;
            // useAlternateSound, set by detectPhoneModel, picks SoundPlayer for some Nokia models
            // and SoundPlayer2 for the rest.
            if (useAlternateSound) {
                handlerClass = Class.forName("SoundPlayer");
            } else {
                handlerClass = Class.forName("SoundPlayer2");
            }
            return (SoundHandler) handlerClass.newInstance();
        } catch (Exception e) {
            try {
                Class.forName("javax.microedition.media.Manager");
                Class.forName("javax.microedition.media.MediaException");
                return (SoundHandler) Class.forName("TonePlayer").newInstance();
            } catch (Exception e1) {
                return new SoundHandler();
            }
        }
    }

    // Picks the canvas implementation by the APIs the device offers.
    private Canvas createCanvas() {
        // fullScreen stays true only if one of the full-screen canvases loads; it is set again by
        // every call, so it reflects the canvas created last.
        fullScreen = true;
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            return (Canvas) Class.forName("FullScreenCanvas").newInstance();
        } catch (Exception e) {
            try {
                Class.forName("javax.microedition.lcdui.game.GameCanvas");
                return (Canvas) Class.forName("ScreenCanvas").newInstance();
            } catch (Exception e1) {
                // Falls back to MainCanvas when neither the Nokia FullCanvas nor GameCanvas class
                // is present.
                fullScreen = false;
                return new MainCanvas();
            }
        }
    }
}
