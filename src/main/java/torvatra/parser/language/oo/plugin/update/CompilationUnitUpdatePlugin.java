package torvatra.parser.language.oo.plugin.update;

import java.util.List;

import torvatra.model.oo.ICompilationUnit;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Interface definition for a compilation unit update plugin.<br>
 * 
 */
public interface CompilationUnitUpdatePlugin
{
    /**
     * Initialize the plugin.
     * 
     * @param plugins the plugins
     */
    void initialize(List<String> plugins);

    /**
     * Process the plugin.
     * 
     * @param orgSym the original compilation unit
     * @param createdSym the created compilation unit
     * @param formatterConfig the config
     * @param generatorConfig the generator config
     * @param userName the user name
     * @param version the version
     * @return true if the compilation unit was updated, else false
     */
    boolean process(ICompilationUnit orgSym, ICompilationUnit createdSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName, String version);

    /**
     * Handle the dependencies.
     * 
     * @param outputPath the output path
     * @param dependencies the dependencies
     * @param compilationUnits the all created compilation units
     * @param writtenCompilationUnits already written compilation units
     * @param formatterConfig the formatter config
     * @param generatorConfig the generator config
     * @param userName the user name
     * @param version the version
     * @return true or false
     */
    boolean handleDependencies(String outputPath, List dependencies, List compilationUnits, List writtenCompilationUnits, JavaFileFormatterConfig formatterConfig,
                    GeneratorConfig generatorConfig, String userName, String version);

}
