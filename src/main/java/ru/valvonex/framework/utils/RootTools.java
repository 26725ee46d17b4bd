package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.valvonex.framework.model.Presenter;

/**
 * Класс для проверки устройства на рутованость
 * Для каждой возможной проверки ({@see RootTest}) создается {@see Pair} с результатом. Сам же класс
 * является по сути перечислением всех доступных {@see RootTest}'ов
 * <p/>
 * // TODO: добавить проверку свойств системы - metadebug, ro.secure
 */
public enum RootTools {
    /**
     * The single instance runs every test once, when this enum is first touched, on whichever
     * thread touches it. That means file and PackageManager calls happen on that thread, and the
     * results stay fixed for the life of the process.
     */
    INSTANCE(Presenter.getInst().getApplicationContext());

    /**
     * Таблица для хранения результатов проверок рутованности. Для каждого значения {@see RootTest} будет создан
     * {@see Pair}, первое значение которого - {@see Boolean}, показывающий рутован ли аппарат с точки зрения
     * проверки данной ячейки (результат выполнения теста), а второй - {@see String[]}, содержащий описание сути
     * полученного результата. Например, список файлов, которые попали под пул файлов данного теста.
     */
    private final Map<RootTest, Pair<Boolean, String[]>> ROOT_TESTS_RESULTS = new EnumMap<RootTest, Pair<Boolean, String[]>>(RootTest.class);
    private final boolean isRooted;

    RootTools(final Context applicationContext) {
        final PackageManager packageManager = applicationContext.getPackageManager();
        boolean isRooted = false;
        for (final RootTest rootTest : RootTest.values()) {
            final Pair<Boolean, String[]> result = rootTest.acquireTestResult(packageManager);
            ROOT_TESTS_RESULTS.put(rootTest, result);
            // Any single positive test marks the device as rooted. isFatal is not consulted here.
            if (result.first) {
                isRooted = true;
            }
        }

        this.isRooted = isRooted;
    }

    /**
     * Returns the map itself, so a change made by one caller is seen by every other caller.
     */
    public Map<RootTest, Pair<Boolean, String[]>> getRootTestResults() {
        return ROOT_TESTS_RESULTS;
    }

    public boolean isRooted() {
        return isRooted;
    }

    /**
     * Перечисление тестов, позволяющих определить{@see RootTools#isRooted}
     */
    public enum RootTest {
        ANDROID_BUILD_CONTAINS_TEST_KEYS {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(PackageManager packageManager) {
                // Build.TAGS can be null. The test is then negative and the description array
                // holds one null element.
                return new Pair<Boolean, String[]>(Build.TAGS != null && Build.TAGS.contains("test-keys"), new String[]{Build.TAGS});
            }
        },
        SUPERUSER_APK_EXIST {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_APK_FILE_NAMES, CheckStrategies.FILE_EXIST);
            }
        },
        SU_PACKAGE_INSTALLED {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_PACKAGE_NAMES, CheckStrategies.PACKAGE_EXIST);
            }
        },
        SU_SETTINGS_ACTIVITY_EXIST {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                try {
                    // GET_ACTIVITIES is needed so that settingsInfo.activities is filled for the
                    // superuser activity scan.
                    final PackageInfo settingsInfo = packageManager.getPackageInfo(Constants.ANDROID_SETTINGS_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
                    return acquireTestResultsOnePositive(packageManager, settingsInfo.activities, CheckStrategies.SU_ACTIVITY);
                } catch (PackageManager.NameNotFoundException e) {
                    return new Pair<Boolean, String[]>(false, new String[]{Constants.ANDROID_SETTINGS_PACKAGE_NAME + " package absent"});
                }
            }
        },
        SU_BINARY_EXIST {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_BINARY_FILE_NAMES, CheckStrategies.FILE_EXIST);
            }
        },
        /**
         * Positive when the OTA certificates file does NOT exist.
         */
        OTA_CERTS_ABSENT {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.ETC_SECURITY_OTACERTS_ZIP, CheckStrategies.FILE_ABSENT);
            }
        },
        /**
         * Positive when /data/ can be read by this process, since the check returns
         * File.canRead().
         */
        DATA_DIR_READABLE {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.NOT_READABLE_DIRS_NAMES, CheckStrategies.DIR_NOT_READABLE);
            }
        },
        SYSTEM_DIRECTORIES_WRITABLE {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SYSTEM_DIRECTORIES, CheckStrategies.DIR_WRITABLE);

            }
        };

        public final boolean isFatal;

        RootTest(boolean isFatal) {
            this.isFatal = isFatal;
        }

        /**
         * Every constant above uses this constructor, so isFatal is true for all of them.
         */
        RootTest() {
            this.isFatal = true;
        }

        /**
         * Метод, проверяющий выполнение данного теста
         *
         * @param packageManager {@see PackageManager}, полученный у Context'а в конструкторе {@see RootTools}
         * @return {@see Pair}, первое значение которого - {@see Boolean}, показывающий рутован ли аппарат с точки
         * зрения проверки данной ячейки (результат выполнения теста), а второй - {@see String[]}, содержащий описание
         * сути полученного результата
         */
        public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
            // Fallback for a constant that does not override this method: it reports negative and
            // says so in the description.
            return new Pair<Boolean, String[]>(false, new String[]{name() + " not implemented."});
        }

        /**
         * Returns Pair, which first field tells whether at least one entry passed the check, and second contains
         * comments for all entries that passed it.
         */
        private static <T> Pair<Boolean, String[]> acquireTestResultsOnePositive(final PackageManager packageManager,
                                                                                 final T[] entries,
                                                                                 PositiveCheck<T> positiveCheck) {
            boolean positiveCasesMet = false;
            final List<String> comments = new ArrayList<String>(entries.length);
            for (T entry : entries) {
                try {
                    if (positiveCheck.isCheckPositive(packageManager, entry)) {
                        positiveCasesMet = true;
                        comments.add(positiveCheck.getComment(entry));
                    }
                } catch (Exception e) {
                    // An exception on one entry counts that entry as negative and goes on to the
                    // next, so a single failing check never aborts the test.
                    continue; // ignore checks which could potentially fail
                }
            }

            return new Pair<Boolean, String[]>(positiveCasesMet, comments.toArray(new String[comments.size()]));
        }

        /**
         * Класс, содержащий set различных тестовых значений, к примеру public static final String[] SU_BINARY_FILE_NAMES
         */
        private static class Constants {
            private final static String ANDROID_SETTINGS_PACKAGE_NAME = "com.android.settings";
            private static final String[] ETC_SECURITY_OTACERTS_ZIP = new String[]{"/etc/security/otacerts.zip"};
            private static final String[] SU_APK_FILE_NAMES = new String[]{"/system/app/Superuser.apk"};
            /**
             * Checked with File.canWrite(). Any one writable directory here makes
             * SYSTEM_DIRECTORIES_WRITABLE positive.
             */
            private static final String[] SYSTEM_DIRECTORIES
                    = new String[]{"/system/bin/",
                    "/system/sbin/",
                    "/system/xbin/",
                    "/system/",
                    "/vendor/bin/",
                    "/data/",
                    "/proc/",
                    "/sbin/",
                    "/dev/",
                    "/etc/",
                    "/sys/",
                    "/"};
            private static final String[] NOT_READABLE_DIRS_NAMES = new String[]{"/data/"};
            /**
             * Plain paths checked with File.exists(). Nothing is executed.
             */
            private static final String[] SU_BINARY_FILE_NAMES
                    = new String[]{"/system/usr/we-need-root/su-backup",
                    "/system/bin/failsafe/su",
                    "/system/bin/.ext/.su",
                    "/system/bin/su",
                    "/system/sd/xbin/su",
                    "/system/xbin/mu",
                    "/system/xbin/su",
                    "/system/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/data/local/su",
                    "/sbin/su"};
            /**
             * Looked up through PackageManager.getPackageInfo. A name that is not installed throws
             * NameNotFoundException and counts as negative.
             */
            private static final String[] SU_PACKAGE_NAMES
                    = new String[]{"com.zachspong.temprootremovejb",
                    "com.ramdroid.appquarantine",
                    "com.koushikdutta.superuser",
                    "com.thirdparty.superuser",
                    "eu.chainfire.supersu.pro",
                    "com.noshufou.android.su",
                    "eu.chainfire.supersu"};
            // todo organize separate method for this case
            private static final String[] FORBIDDEN_EXECUTABLES
                    = new String[]{"su", "busybox"};
        }

        /**
         * Класс, содержащий коллекцию всех возможных стратегий проверки на то, что тест пройден. В качестве
         * параметров передаются
         * <li>1. {@see PackageManager} - если вдруг проверка требует информации о пакета</li>
         * <li>2. Проверяемый объект. к примеру - путь к файлу, имя пакета, {@see ActivityInfo} (к примеру настроек)
         * и пр.</li>
         *
         * // TODO: create separate class to handle file stats
         */
        private static class CheckStrategies {
            /**
             * Общая стратегия для проверки - успешно ли выполняется команда в shell или нет
             * Команда, которая может потенциально не сработать, к примеру su, что может сигнализировать о рутованности
             */
            private static final PositiveCheck<String> EXEC_SUCCESSFUL
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String shellExec) {
                    return ShellUtils.isShellExecutable(shellExec);
                }

                @Override
                public String getComment(final String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<String> DIR_WRITABLE
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String dir) {
                    return new File(dir).canWrite();
                }

                @Override
                public String getComment(final String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<String> DIR_NOT_READABLE
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String directory) {
                    return new File(directory).canRead();
                }

                @Override
                public String getComment(final String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<String> PACKAGE_EXIST
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String name) {
                    try {
                        packageManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                }

                @Override
                public String getComment(String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<String> FILE_ABSENT
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String name) {
                    return !new File(name).exists();
                }

                @Override
                public String getComment(String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<String> FILE_EXIST
                    = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String name) {
                    return new File(name).exists();
                }

                @Override
                public String getComment(String entry) {
                    return entry;
                }
            };
            private static final PositiveCheck<ActivityInfo> SU_ACTIVITY
                    = new PositiveCheck<ActivityInfo>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final ActivityInfo activityInfo) {
                    // Case-sensitive substring match on the fully qualified activity class name.
                    return activityInfo.name.contains("superuser");
                }

                @Override
                public String getComment(final ActivityInfo entry) {
                    return entry.name;
                }
            };
        }

        /**
         * Every check supplies both the test and the text recorded for an entry that passes it.
         */
        private interface PositiveCheck<T> {
            boolean isCheckPositive(PackageManager packageManager, T entryToCheck);

            String getComment(T entry);
        }
    }
}
