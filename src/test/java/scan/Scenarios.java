package scan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test helper: the shipped scenario with some of its text replaced, written to a temporary file.
 */
public class Scenarios
{
    public static String shippedWith(String... replacements) throws Exception
    {
        String text = new String(Files.readAllBytes(Paths.get("TestCase_wgs.INPUTS")), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2)
            text = text.replace(replacements[i], replacements[i + 1]);
        File file = File.createTempFile("scenario", ".INPUTS");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
