/*
 * A MIDlet file manager that browses the device file system and creates, lists and extracts zip
 * archives. startApp builds the main menu and shows the DirectoryBrowser. In the browser, a folder
 * is entered and a file opens the menu, whose index-based cases open dialogs for a new archive,
 * extraction, renaming, a new folder, properties or the entry list. Commands from those dialogs
 * fill the shared fields currentPath, archiveName, destinationPath, password and action, then
 * start a thread whose run() passes the job to ArchiveManager and reports to the ProgressScreen. A
 * dialog's command therefore relies on values captured when its menu entry was chosen.
 */
package org.gardalin.gui;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ArchiveManager;
import unnamed.FolderChooser;
import unnamed.PathTokenizer;

/**
 * Each screen it creates registers this object as its listener, so one commandAction routes events
 * by the Displayable for selections and by Command identity otherwise.
 */
public class mZipMidlet extends MIDlet
		implements Runnable, CommandListener, ItemCommandListener {

	/**
	 * Replaced by a new ArchiveManager at each job start and in loadEntries; the progress screen's
	 * ok handler cancels whichever one is current.
	 */
	private ArchiveManager archiver;
	/**
	 * run() checks for ACTION_EXTRACT and ACTION_EXTRACT_SELECTED and treats any other value, in
	 * practice ACTION_CREATE, as archive creation.
	 */
	private static int ACTION_CREATE = 0;
	private static int ACTION_EXTRACT = 1;
	private static int ACTION_EXTRACT_SELECTED = 3;
	/**
	 * Set on the UI thread just before a worker starts and read by run() and by the progress
	 * screen's ok handler.
	 */
	private int action;

	/**
	 * Commands are compared by identity, so closeCommand, backCommand and cancelCommand stay
	 * distinct despite sharing a label, though all three return to the browser.
	 */
	private static final Command okCommand =
			new Command("Ок", Command.OK, 0);
	private static final Command closeCommand =
			new Command("Закрыть", Command.BACK, 0);
	private static final Command menuCommand =
			new Command("Меню", Command.OK, 0);
	private static final Command exitCommand =
			new Command("Выход", Command.EXIT, 0);
	/**
	 * Shared by the archive dialog, properties form, about screen, text boxes, entry list and
	 * libraries list; in every case it leads back to the browser.
	 */
	private static Command backCommand =
			new Command("Закрыть", Command.BACK, 0);
	private static final Command stopCommand =
			new Command("Стоп", Command.BACK, 0);
	private static final Command startCommand =
			new Command("Старт", Command.OK, 0);
	private static final Command openCommand =
			new Command("Открыть", Command.OK, 0);
	private static final Command selectCommand =
			new Command("Выбор", Command.OK, 0);
	private static final Command cancelCommand =
			new Command("Закрыть", Command.BACK, 0);
	private static final Command extractCommand =
			new Command("Извлечь из архива", Command.OK, 0);
	private static final Command renameCommand =
			new Command("Переименовать", Command.OK, 0);
	private static final Command createCommand =
			new Command("Создать", Command.OK, 0);
	/**
	 * In the text boxes this removes one character before the caret; file deletion is menu entry 8
	 * instead.
	 */
	private static final Command deleteCommand =
			new Command("Удалить", Command.OK, 0);
	private static final Command clearCommand =
			new Command("Очистить", Command.OK, 0);

	/**
	 * Created by the first job that needs it and reused afterwards; each job calls reset before
	 * showing it.
	 */
	private ProgressScreen progressScreen = null;
	/**
	 * Browser path of the item the menu acted on; a trailing slash marks a folder, which run()
	 * relies on when naming the archived root.
	 */
	private String currentPath;
	/**
	 * Filled either from the extract dialog or from the folder picker before the worker thread
	 * starts.
	 */
	private String destinationPath;
	private String archiveName;
	/**
	 * The order of the appends below is the contract with commandAction's switch, which acts on
	 * the selected index, so both must change together.
	 */
	private List menuList = new List("Меню", Choice.IMPLICIT);
	
	private Form propertiesForm;
	private NewArchiveForm archiveDialog;
	private Image okIcon;
	private Image cancelIcon;
	private List fileList;
	private String[] entries;

	/**
	 * Extraction password, cleared when the extract dialog opens and read back from it on
	 * okCommand; public and static, so it is reachable without a MIDlet reference.
	 */
	public static String password;
	private TextBox renameBox;
	private TextBox newFolderBox;
	private FolderChooser folderPicker;
	private DirectoryBrowser browser;

	/**
	 * Set in startApp and used as the MIDlet argument for Display lookups in commandAction.
	 */
	public static MIDlet me;
	public static SplashCanvas about;
	public ExtractForm extDlg;
	/**
	 * Archive-creation password: cleared when the new-archive dialog opens and refilled from the
	 * dialog inside run().
	 */
	public static String psw = "";

	public void startApp() {
		me = this;

		browser = new DirectoryBrowser();
		menuList.append("Добавить в архив", null);
		menuList.append("Извлечь из архива", null);
		menuList.append("Назад", null);
		menuList.append("Выход", null);
		menuList.append("Свойства", null);
		menuList.append("О программе", null);
		menuList.append("Просмотр", null);
		menuList.append("Переименовать", null);
		menuList.append("Удалить", null);
		menuList.append("Создать папку", null);
		menuList.append("Библиотеки", null);
		menuList.setCommandListener(this);
		
		browser.setMenuListener(this);
		// A missing icon resource must not stop startup, so each load failure just leaves that
		// icon null.
		try {
			okIcon = Image.createImage("/icons/yes.png");
		} catch(Exception ex) {
			okIcon = null;
		}
		try {
			cancelIcon = Image.createImage("/icons/no.png");
		} catch(Exception ex) {
			cancelIcon = null;
		}
		Display.getDisplay(this).setCurrent(browser);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Handles List.SELECT_COMMAND first, by the screen that raised it, then compares c against
	 * each known command; most branches switch screens and return.
	 */
	public void commandAction(Command c, Displayable d) {
		System.out.println(d + " " + c);

		// Selection events from the browser and the lists
		if (c == List.SELECT_COMMAND) {
			if (d instanceof DirectoryBrowser) {
				System.out.println("Clicked32");
				String path = browser.getSelectedPath();
				// A null path or a trailing slash is handled by the browser's own traversal; any
				// other path is a file, which opens the menu.
				if (path == null || path.endsWith("/")) {
					browser.traverse();
				} else {
					Display.getDisplay(me).setCurrent(menuList);
				}
				return;
			} else if (d == null) {
				return;
			} else if (d == folderPicker) {
				if (folderPicker != null) {
					folderPicker.openSelected();
					return;
				}
			} else if (d instanceof List) {
				System.out.println("Called");
				// The case number is always read from menuList, whichever List raised the
				// selection.
				int index = menuList.getSelectedIndex();
				System.out.println(index);
				switch (index) {
					case 0: {
						// Добавить в архив
						currentPath = browser.getSelectedPath();
						archiveName = browser.getSelectedName();
						if (archiveName == null) {
							Display.getDisplay(me).setCurrent(browser);
							return;
						}
						// A folder's name is stripped of its slash to form the default archive
						// name, e.g. "Music/" becomes "Music"; a bare "/" becomes "archive".
						if (archiveName.endsWith("/")) {
							if (archiveName.length() > 1) {
								archiveName = archiveName.substring(0, archiveName.length() - 1);
							} else {
								archiveName = "archive";
							}
						}
						System.out.println("Добавить: " + browser.getSelectedPath());
						// Built once and reused; each opening only resets its file name, folder
						// and password.
						if (archiveDialog == null) {
							archiveDialog = new NewArchiveForm();
							archiveDialog.addCommand(backCommand);
							archiveDialog.addCommand(startCommand);
							archiveDialog.setCommandListener(this);
						}
						// The archive goes next to the selected item: for "/E/Music/" parentPath
						// gives "/E" and the appended slash makes "/E/".
						String path = parentPath(currentPath);
						if (path != null && !(path.endsWith("/")))
							path += "/";
						System.out.println(
								"Setting file to: " + archiveName + ".zip " + path);
						archiveDialog.setSelectedFile(archiveName, path);
						psw = "";
						archiveDialog.setPassword(psw);
						Display.getDisplay(me).setCurrent(archiveDialog);
						break;
					}
					case 1: {
						// Извлечь из архива
						System.out.println("Извлечь: " + browser.getSelectedPath());
						if (browser.getSelectedPath() == null) {
							break;
						}
						currentPath = browser.getSelectedPath();
						archiveName = browser.getSelectedName();
						password = "";
						if (extDlg == null) {
							extDlg = new ExtractForm();
							extDlg.setCommandListener(this);
							extDlg.addCommand(okCommand);
							extDlg.addCommand(closeCommand);
							extDlg.setTitle("Извлечь");
						}
						// The default destination is the archive's own folder, normalised to start
						// and end with a slash: "E/a.zip" gives parent "E", which becomes "/E/"; a
						// path with no slash gives "/".
						String path = parentPath(currentPath);
						if (path == null) {
							path = "/";
						}
						if (!path.startsWith("/"))
							path = "/" + path;
						if (!path.endsWith("/"))
							path += "/";
						extDlg.setSelectedPath(path);
						extDlg.setPassword(password);
						Display.getDisplay(this).setCurrent(extDlg);
						break;
					}
					case 2: {
						// Назад
						Display.getDisplay(me).setCurrent(browser);
						break;
					}
					case 3: {
						// Выход
						notifyDestroyed();
						break;
					}
					case 4: {
						// Свойства
						if (browser.getSelectedPath() == null) {
							break;
						}
						currentPath = browser.getSelectedPath();
						archiveName = browser.getSelectedName();
						String url = browser.getSelectedPath();
						if (url != null) {
							FileConnection fc = null;
							try {
								// Any exception here, including the one thrown for a missing file,
								// reaches the catch, which closes the connection and shows the
								// message in an error alert.
								fc = (FileConnection) Connector.open(toFileUrl(url));
								System.out.println("@File " + toFileUrl(url));
								if (!fc.exists()) {
									throw new Exception("Файл не существует");
								}
								System.out.println("@File " + toFileUrl(url));
								propertiesForm = new Form("Свойства: " + url);
								String parent = parentPath(url);
								if (parent == null) {
									parent = "/";
								}
								propertiesForm.append(new StringItem("Расположение", parent));
								propertiesForm.append(
										new StringItem("Тип ", fc.isDirectory() ? "Папка" : "Файл"));
								// Time fields are appended without zero padding, so hour 9, minute
								// 5, second 3 show as "9:5:3"; MONTH_NAMES is indexed by
								// Calendar.MONTH, which counts from zero.
								Calendar cal = Calendar.getInstance();
								long time = fc.lastModified();
								Date date = new Date(time);
								cal.setTime(date);
								StringBuffer sb = new StringBuffer();
								sb.append(cal.get(Calendar.HOUR_OF_DAY));
								sb.append(':');
								sb.append(cal.get(Calendar.MINUTE));
								sb.append(':');
								sb.append(cal.get(Calendar.SECOND));
								sb.append(',');
								sb.append(' ');
								sb.append(cal.get(Calendar.DAY_OF_MONTH));
								sb.append(' ');
								sb.append(MONTH_NAMES[cal.get(Calendar.MONTH)]);
								sb.append(' ');
								sb.append(cal.get(Calendar.YEAR));
								propertiesForm.append(new StringItem("Изменено", sb.toString()));
								long size = 0;
								// For a folder the size counts everything under it, because
								// directorySize is asked to include subdirectories.
								if (fc.isDirectory()) {
									size = fc.directorySize(true);
								} else {
									size = fc.fileSize();
								}

								// Each figure is an integer division, so 1572864 bytes reads "1 Мб
								// / 1536 Кб / 1572864 Байт".
								String strSize = "" + (size / (1024 * 1024)) + " Мб / " +
										(size / (1024)) + " Кб / " +
										(size) + " Байт";
								propertiesForm.append(new StringItem("Размер", strSize));

								propertiesForm.append(new StringItem("URL", toFileUrl(url)));

								// totalSize, usedSize and availableSize describe the whole file
								// system holding the item, not the item itself.
								size = fc.totalSize();
								propertiesForm.append(
										new StringItem("Всего",
												(size / (1024 * 1024)) + " Мб / " +
														(size / (1024)) + " Кб / " +
														(size) + " Байт"));

								size = fc.usedSize();
								propertiesForm.append(
										new StringItem("Занято",
												(size / (1024 * 1024)) + " Мб / " +
														(size / (1024)) + " Кб / " +
														(size) + " Байт"));

								size = fc.availableSize();
								propertiesForm.append(
										new StringItem("Свободно",
												(size / (1024 * 1024)) + " Мб / " +
														(size / (1024)) + " Кб / " +
														(size) + " Байт"));
								System.out.println(
										"Путь: " + fc.getName() + " " + fc.getPath() + " " + fc.getURL());
								propertiesForm.append(new StringItem("Всего",
										(size / (1024 * 1024)) + " Мб / " +
												(size / (1024)) + " Кб / " +
												(size) + " Байт"));

								System.out.println("@File " + toFileUrl(url));
								propertiesForm.append("Атрибуты");
								// Each attribute is shown as the yes or no icon followed by its
								// label and a line break.
								propertiesForm.append(fc.canRead() ? okIcon : cancelIcon);
								System.out.println("@File " + toFileUrl(url));
								propertiesForm.append("Чтение" + "\n");
								propertiesForm.append(fc.canWrite() ? okIcon : cancelIcon);
								propertiesForm.append("Запись" + "\n");
								propertiesForm.append(fc.isHidden() ? okIcon : cancelIcon);
								propertiesForm.append("Скрытый" + "\n");

								// Pressing this button fires commandAction(Command, Item) with
								// openCommand, which asks the platform to open currentPath.
								StringItem launchItem =
										new StringItem("Запустить этот файл", "Запуск", Item.BUTTON);
								launchItem.setDefaultCommand(openCommand);
								launchItem.setItemCommandListener(this);
								propertiesForm.append(launchItem);

								propertiesForm.addCommand(backCommand);
								propertiesForm.setCommandListener(this);
								System.out.println("@@File " + toFileUrl(url));
								// The connection is closed before the form is shown, since the
								// form keeps only strings and images.
								fc.close();
								Display.getDisplay(this).setCurrent(propertiesForm);
								System.out.println("@@File " + toFileUrl(url));
							} catch (Exception ex) {
								close(fc);
								Alert alert = new Alert(
										"Ошибка!",
										"Нет доступа к файлу " + url + "\n" +
												"Ошибка: " + ex.getMessage(),
										null,
										AlertType.ERROR);
								alert.setTimeout(Alert.FOREVER);
								Display.getDisplay(this).setCurrent(alert);
							}
						}
						break;
					}
					case 5: {
						// О программе
						if (about == null) {
							// Created once and given backCommand, so leaving the about screen
							// returns to the browser.
							about = new SplashCanvas(this, backCommand);
						}
						Display.getDisplay(this).setCurrent(about);
						break;
					}
					case 6: {
						if (browser.getSelectedPath() != null) {
							currentPath = browser.getSelectedPath();
							archiveName = browser.getSelectedName();
							// Opens the selected file as an archive and shows its entries via
							// loadEntries.
							loadEntries();
						}
						break;
					}
					case 7: {
						if (browser.getSelectedPath() != null) {
							currentPath = browser.getSelectedPath();
							archiveName = browser.getSelectedName();
							String ext = archiveName;

							// The box is built once; later openings only replace its text with the
							// selected name, and the rename itself happens on renameCommand.
							if (renameBox == null) {
								renameBox = new TextBox("Переименовать в",
										ext, 1024, TextField.ANY);
								renameBox.addCommand(backCommand);
								renameBox.addCommand(renameCommand);
								renameBox.addCommand(deleteCommand);
								renameBox.addCommand(clearCommand);
								renameBox.setCommandListener(this);
								renameBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
							}
							renameBox.setString(ext);
							Display.getDisplay(this).setCurrent(renameBox);
						}
						break;
					}
					case 8: {
						if (browser.getSelectedPath() != null) {
							String path = browser.getSelectedPath();
							if (path == null) {
								showMessage("Нет выбранных файлов");
							}
							FileConnection fc = null;
							try {
								// Deletes the selected item as soon as the entry is chosen, then
								// refreshes the browser so the listing no longer shows it.
								fc = (FileConnection) Connector.open(
										toFileUrl(path),
										Connector.READ_WRITE);
								fc.delete();
								fc.close();
								browser.refresh();
								Display.getDisplay(this).setCurrent(browser);
							} catch (Exception ex) {
								close(fc);
								ex.printStackTrace();
								showMessage(ex.getMessage());
							}
						}
						break;
					}
					case 9: {
						System.out.println("# new folder");
						// Built once; each opening resets the text to the default folder name, and
						// createCommand does the work.
						if (newFolderBox == null) {
							newFolderBox = new TextBox("Создать папку",
									"", 1024, TextField.ANY);
							newFolderBox.addCommand(backCommand);
							newFolderBox.addCommand(createCommand);
							newFolderBox.addCommand(deleteCommand);
							newFolderBox.addCommand(clearCommand);
							newFolderBox.setCommandListener(this);
							newFolderBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
						}
						newFolderBox.setString("Новая папка");
						Display.getDisplay(this).setCurrent(newFolderBox);
						System.out.println("# new folder");
						break;
					}
					case 10: {
						// The libraries list is built on first use and then reused.
						if (librariesList == null) {
							librariesList = new List("Библиотеки", Choice.IMPLICIT);
							librariesList.append("jgz-0.2 [ http://www.bolet.org/jgz/ ]", null);
							librariesList.append(
									"The Bouncy Castle Crypto Package [ http://www.bouncycastle.org ]", null);
							librariesList.append(
									"Apache Commons Compress [ http://www.apache.org/ ]", null);
							librariesList.append("AES-256 aes-author@mail.example", null);
							librariesList.addCommand(backCommand);
							librariesList.setCommandListener(this);
						}
						Display.getDisplay(this).setCurrent(librariesList);
					}
				}
				return;
			}
		} else if (c == exitCommand) {
			notifyDestroyed();
			return;
		} else if (c == BrowserCanvas.menuCommand) {
			Display.getDisplay(me).setCurrent(menuList);
			return;
		} else if (c == backCommand) {
			Display.getDisplay(me).setCurrent(browser);
			return;
		} else if (c == closeCommand) {
			Display.getDisplay(me).setCurrent(browser);
			return;
		} else if (c == cancelCommand) {
			Display.getDisplay(me).setCurrent(browser);
			return;
		} else if (c == okCommand) {
			// Extraction
			destinationPath = extDlg.getSelectedPath();
			password = extDlg.getPassword();
			action = ACTION_EXTRACT;
			if (progressScreen == null) {
				progressScreen = new ProgressScreen();
			}
			progressScreen.setFullScreenMode(true);
			progressScreen.setTitle("mZip");
			progressScreen.reset();
			progressScreen.setListener(this);

			Display.getDisplay(this).setCurrent(progressScreen);
			Thread t = new Thread(this);
			t.start(); // thread calls run()
			return;
		} else if (c == ProgressScreen.okCommand) {
			// Cancels any running job and returns to the refreshed browser; for non-extract
			// actions the progress screen is also reset.
			if (action == ACTION_EXTRACT) {
				if (archiver != null) {
					archiver.cancel();
				}
				browser.refresh();
				Display.getDisplay(this).setCurrent(browser);
			} else {
				if (archiver != null) {
					archiver.cancel();
				}
				progressScreen.reset();
				browser.refresh();
				Display.getDisplay(this).setCurrent(browser);
			}
			return;
		} else if (c == startCommand) {
			// New-archive dialog confirmed; unlike extraction, the dialog's values are read later,
			// inside run() on the worker thread.
			if (progressScreen == null) {
				progressScreen = new ProgressScreen();
			}
			progressScreen.setFullScreenMode(true);
			progressScreen.setTitle("mZip");
			progressScreen.reset();
			progressScreen.setListener(this);
			Display.getDisplay(this).setCurrent(progressScreen);
			action = ACTION_CREATE;
			Thread t = new Thread(this);
			t.start(); // thread calls run()
			return;
		} else if (c == selectCommand) {
			// While no folder is chosen the picker opens the highlighted entry; once one is, the
			// marked archive entries are extracted into it.
			if (folderPicker.getSelectedPath() == null) {
				folderPicker.openSelected();
				return;
			}
			destinationPath = folderPicker.getSelectedPath();
			if (destinationPath != null) {
				action = ACTION_EXTRACT_SELECTED;
				if (progressScreen == null) {
					progressScreen = new ProgressScreen();
					progressScreen.setListener(this);
				}
				progressScreen.setFullScreenMode(true);
				progressScreen.setTitle("mZip");
				progressScreen.reset();
				Display.getDisplay(this).setCurrent(progressScreen);
				Thread t = new Thread(this);
				t.start(); // thread calls run()
			} else {
				showMessage("Нет извлеченных папок");
			}
			return;
		} else if (c == extractCommand) {
			// Chosen from the entry list; opens the folder picker, whose selectCommand starts
			// extracting the marked entries.
			if (folderPicker == null) {
				folderPicker = new FolderChooser();
				folderPicker.addCommand(selectCommand);
				folderPicker.addCommand(cancelCommand);
				folderPicker.setCommandListener(this);
			}
			Display.getDisplay(this).setCurrent(folderPicker);
			return;
		} else if (c == renameCommand) {
			// Renames the browser's current selection, read again now rather than when the box
			// opened, to the text in the box.
			String name = renameBox.getString();
			String path = browser.getSelectedPath();
			if (path == null) {
				showMessage("Нет выбранных файлов");
			}
			FileConnection fc = null;
			try {
				fc = (FileConnection) Connector.open(
						toFileUrl(path),
						Connector.READ_WRITE);
				// the URL is not used; rename takes the plain new name
				toFileUrl(name);
				fc.rename(name);
				fc.close();
				browser.refresh();
				Display.getDisplay(this).setCurrent(browser);
			} catch (Exception ex) {
				close(fc);
				ex.printStackTrace();
				showMessage(ex.getMessage());
			}
		} else if (c == createCommand) {
			String name = newFolderBox.getString();
			System.out.println("Новая папка");
			FileConnection fc = null;
			try {
				String base = browser.getCurrentPath();
				// The name is appended directly to the browser's current path, so "/E/" plus
				// "Docs" creates "/E/Docs".
				fc = (FileConnection) Connector.open(toFileUrl(base + name), Connector.READ_WRITE);
				fc.mkdir();
				fc.close();
				browser.refresh();
				Display.getDisplay(this).setCurrent(browser);
			} catch (Exception ex) {
				close(fc);
				ex.printStackTrace();
				showMessage(ex.getMessage());
			}
		} else if (c == deleteCommand) {
			// Backspace for the text boxes: removes the character before the caret, does nothing
			// at caret 0, and leaves a one-character string as it is.
			if (d instanceof TextBox) {
				TextBox tb = (TextBox) d;
				int pos = tb.getCaretPosition();
				if (tb.getString().length() > 1) {
					if (pos > 0) {
						tb.delete(pos - 1, 1);
					}
				}
				return;
			}
		} else if (c == clearCommand) {
			if (d instanceof TextBox) {
				TextBox tb = (TextBox) d;
				tb.setString("");
				return;
			}
		}
	}

	/**
	 * Runs on the worker thread started by commandAction; whatever the outcome, the result is
	 * written as the progress screen's status and repainted.
	 */
	public void run() {
		try {
			if (action == ACTION_EXTRACT) {
				extract();
			} else if (action == ACTION_EXTRACT_SELECTED) {
				String source = toFileUrl(currentPath);
				String destination = toFileUrl(destinationPath);
				archiver = new ArchiveManager();
				Vector selected = new Vector();
				
				// Only rows marked in the multiple-choice entry list are collected; their labels
				// are the entry names that listEntries returned.
				for(int i=0;i<fileList.size();++i) {
					if(fileList.isSelected(i))
					  selected.addElement(fileList.getString(i).toString());
				}
				
				ArchiveManager.extractEntries(source, selected, destination, progressScreen, archiveName);
			} else {
				archiver = new ArchiveManager();
				String path = archiveName;
				// A folder source is archived under its name with a slash, e.g. "/E/Music/" with
				// name "Music" gives "Music/".
				if (currentPath.endsWith("/")) {
					path = archiveName + "/";
				}
				// Folder and file name from the dialog are joined without a separator; case 0 set
				// the folder with a trailing slash.
				String destination = archiveDialog.getFolder() + archiveDialog.getFileName();
				String fileName = archiveDialog.getFileName();
				psw = archiveDialog.getPassword();
				int method = archiveDialog.getSelectedMethod();
				System.out.println("Имя архива: " + fileName + " Путь архива " + toFileUrl(destination) + " Метод: " + method);
				archiver.createArchive(toFileUrl(currentPath), path, fileName, progressScreen, toFileUrl(destination), method);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Out-of-memory gets its own message; any other failure shows its message, or an
			// unknown-error text when the message is null.
			if (t instanceof OutOfMemoryError) {
				progressScreen.setStatus("Ошибка: Нет памяти (RAM)");
			} else {
				String ex = t.getMessage();
				if (ex == null) {
					ex = " Неизвестная ошибка";
				}
				progressScreen.setStatus("Ошибка: " + ex);
			}
			progressScreen.repaint();
			return;
		}
		// Reached only when the job returned without throwing.
		progressScreen.setStatus("Завершено");
		progressScreen.repaint();
	}

	/**
	 * Prefixes the local file URL root and inserts a slash when needed: "E/a.zip" and "/E/a.zip"
	 * both end in "localhost/E/a.zip".
	 */
	private static String toFileUrl(String path) {

		String fullPath = "file://localhost";
		if (path.startsWith("/")) {
			fullPath += path;
		} else {
			fullPath += "/" + path;
		}
		return fullPath;
	}

	/**
	 * Drops one trailing slash, then everything from the last slash: "/E/Music/" gives "/E", "/E"
	 * gives "" and "a.zip" gives null, which callers treat as the root.
	 */
	private static String parentPath(String path) {
		String s = path;
		if (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		if (s.indexOf('/') < 0) {
			return null;
		}
		return s.substring(0, s.lastIndexOf('/'));
	}

	/**
	 * Whole-archive extraction for ACTION_EXTRACT, using currentPath and destinationPath captured
	 * on the UI thread.
	 */
	public void extract() {
		archiver = new ArchiveManager();
		String source = toFileUrl(currentPath);
		String destination = toFileUrl(destinationPath);
		archiver.extractArchive(source, destination, progressScreen, archiveName);
	}

	public void commandAction(Command c, Item item) {
		if (c == openCommand) {
			try {
				// currentPath was set by menu case 4 when the properties form holding this button
				// was built.
				this.platformRequest(toFileUrl(currentPath));
				return;
			} catch (Exception ex) {
				Alert alert = new Alert(
						"Ошибка!",
						ex.getMessage(),
						null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(this).setCurrent(alert);
				return;
			}
		}
	}

	private void loadEntries() {
		if (currentPath == null) {
			showMessage("Нет выбранных файлов");
			return;
		}
		String path = toFileUrl(currentPath);
		// The list is built once with its commands; each call clears and refills it for the
		// current archive.
		if (fileList == null) {
			fileList = new List("", Choice.MULTIPLE);

			fileList.addCommand(backCommand);
			fileList.addCommand(extractCommand);
			fileList.setCommandListener(this);
		}
		archiver = new ArchiveManager();
		try {
			System.out.println(path);
			// An exception from listEntries ends in the invalid-zip message, while a null result
			// leaves the list empty but still shows it.
			entries = new String[0];
			entries = ArchiveManager.listEntries(path);
			fileList.deleteAll();
			if (entries != null) {
				for (int i = 0; i < entries.length; i++) {
					fileList.append(entries[i], null);
				}
			}
			// The list's title is the last path component of the archive, as returned by getName.
			fileList.setTitle(getName(currentPath));
			Display.getDisplay(this).setCurrent(fileList);
		} catch (Exception ex) {
			ex.printStackTrace();
			showMessage("Неверный Zip");
			return;
		}
	}

	private void showMessage(String text) {
		// Shown until dismissed; the display then returns to the screen that was current before
		// it.
		Alert alert = new Alert("Сообщение!",
				text, null,
				AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this).setCurrent(alert);
	}

	/**
	 * Closes a connection that a failed step has left open.
	 */
	private static void close(FileConnection fc) {
		// Any error from closing is swallowed, so the alert shows the failure that caused the
		// cleanup.
		try {
			if (fc != null) {
				fc.close();
			}
		} catch (Exception e) {
		}
	}

	public static String getName(String path) {
		// Splits the path on "/" with PathTokenizer and returns the last token, used as the entry
		// list's title.
		PathTokenizer st = new PathTokenizer(path, "/");
		String[] entries = new String[st.countTokens()];
		int counter = 0;
		while (st.hasMoreTokens()) {
			entries[counter++] = st.nextToken();
		}
		return entries[entries.length - 1];
	}
	/**
	 * Created on first use in menu case 10 and kept for later openings.
	 */
	private List librariesList;

	/**
	 * Имена месяцев
	 */
	private static final String[] MONTH_NAMES = {
			"Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
	};
}
