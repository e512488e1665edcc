package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Утилиты для работы с файлами
 */
public class FileUtils {

    /**
     * Найти в папке <i>targetDir</i> ещё не существующий файл с именем на основе <i>baseFileName</i>.
     * @param targetDir - целевая папка для поиска имени файла
     * @param baseFileName - базовое имя файла
     * @return Имя найденного файла или null, если найти имя файла не удалось
     */
    public static String findFileName(File targetDir, String baseFileName) {
        File uniqueFile = createUniqueFile(targetDir, baseFileName);
        if(uniqueFile != null)
            return uniqueFile.getName();
        else
            return null;
    }

    /**
     * Получить имя файла из пути к файлу
     * @param filePath - путь к файлу или имя файла
     * @return Имя файла с расширением
     */
    public static String getFileNameFromPath(String filePath) {
        if(TextUtils.isEmpty(filePath)) return null;
        int separatorIndex = getLastSeparatorIndex(filePath);
        return filePath.substring(separatorIndex + 1);
    }

    /**
     * Копирует все байты из источника <i>source</i> в место назначения <i>target</i>
     */
    public static void copy(InputStream source, OutputStream target, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int length;
        while((length = source.read(buffer)) != -1) {
            target.write(buffer, 0, length);
        }
        target.flush();
    }

    /**
     * The folder sub under the shared storage root, made when missing; where that can't be made,
     * the same folder under the app's own external files folder.
     */
    public static File getStorageDir(Context context, String sub) {
        File dir = new File(Environment.getExternalStorageDirectory(), sub);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getExternalFilesDir(null), sub);
            dir.mkdirs();
        }
        return dir;
    }

    //     *******  МЕТОДЫ РАБОТЫ СО СТРОКАМИ ПУТЕЙ  *******

    /**
     * Найти в папке targetDir ещё не существующий файл с именем на основе baseFileName
     * @param targetDir - папка, в которой ищется свободное имя файла
     * @param baseFileName - базовое имя файла
     * @return Файл с ещё не занятым именем или null, если найти его не удалось
     */
    public static File createUniqueFile(File targetDir, String baseFileName) {
        if(targetDir == null || TextUtils.isEmpty(baseFileName)) return null;
        String nameWithoutExtension = FileUtils.getNameWithoutExtension(baseFileName);
        if(TextUtils.isEmpty(nameWithoutExtension)) return null;
        final String baseName = nameWithoutExtension.replaceAll(strings[3], "");

        final String extension = getExtension(baseFileName);

        File[] files = targetDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                final boolean filenameStartsWithBaseName = filename.startsWith(baseName);
                if(extension == null) return filenameStartsWithBaseName;
                return (filenameStartsWithBaseName && filename.endsWith(extension));
            }
        });
        // Номер начинается с количества подходящих файлов, проверяются три номера подряд
        int count = (files != null) ? files.length : 1;
        int limit = count + 3;

        String fileNameFormat = new StringBuilder(baseName)
                .append(strings[0])
                .toString();
        if(!TextUtils.isEmpty(extension)) {
            fileNameFormat = new StringBuilder(fileNameFormat)
                    .append("")
                    .append(extension)
                    .toString();
        }

        do {
            String newName = String.format(fileNameFormat, String.valueOf(count));
            File uniqueFile = new File(targetDir, newName);
            if(!uniqueFile.exists()) {
                return uniqueFile;
            }
            count++;
        } while(count < limit);
        return null;
    }

    /** Получить имя файла без расширения из строки пути к файлу */
    public static String getNameWithoutExtension(String filePath) {
        String fileName = getFileNameFromPath(filePath);
        return removeExtension(fileName);
    }

    /**
     * Получить расширение из пути к файлу
     * @param filePathOrName - путь к файлу или название файла
     * @return Расширение файла, пустая строка, если расширения нет, или null для пустого пути
     */
    public static String getExtension(String filePathOrName) {
        if(TextUtils.isEmpty(filePathOrName)) return null;
        int extensionIndex = getExtensionIndex(filePathOrName);
        if(extensionIndex == -1) return "";
        return filePathOrName.substring(extensionIndex + 1);
    }

    /**
     * Удаляет расширение у пути к файлу.
     * @param filePath Путь к файлу
     */
    public static String removeExtension(String filePath) {
        if(TextUtils.isEmpty(filePath)) return null;
        int index = getExtensionIndex(filePath);
        if (index == -1) {
            return filePath;
        } else {
            return filePath.substring(0, index);
        }
    }

    /**
     * Возвращает индекс последней точки, разделяющей имя файла и расширение
     */
    public static int getExtensionIndex(String filePath) {
        if(TextUtils.isEmpty(filePath)) return -1;
        int index = filePath.lastIndexOf('.');
        if (getLastSeparatorIndex(filePath) > index) {
            return -1;
        }
        return index;
    }

    /**
     * Возвращает индекс последнего обратного или прямого слеша, разделяющего компоненты пути
     */
    public static int getLastSeparatorIndex(String filePath) {
        if(TextUtils.isEmpty(filePath)) return -1;
        return Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[7];
        java.util.Arrays.fill(decoded, "");
        int next = decodeChunks("", 7, 48, decoded, 0);
        decodeChunks("", 7, 13, decoded, next);
        strings = decoded;
    }

    /**
     * Расшифровывает строку из фрагментов: после каждого фрагмента идёт символ
     * с длиной следующего. Возвращает индекс следующей свободной ячейки.
     */
    private static int decodeChunks(String packed, int chunkLength, int packedLength,
                                    String[] target, int index) {
        int end = -1;
        while (true) {
            int start = end + 1;
            if (start + chunkLength > packed.length()) {
                return index;
            }
            target[index++] = decode(packed.substring(start, start + chunkLength).toCharArray());
            end = start + chunkLength;
            if (end >= packedLength) {
                return index;
            }
            chunkLength = packed.charAt(end);
        }
    }

    private static String decode(char[] chars) {
        int position = 0;
        do {
            chars[position] ^= keyFor(position);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    private static int keyFor(int position) {
        switch (position % 7) {
            case 0: return 81;
            case 1: return 37;
            case 2: return 28;
            case 3: return 123;
            case 4: return 22;
            case 5: return 80;
            default: return 3;
        }
    }


    public FileUtils() { }
}
