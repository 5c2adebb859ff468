package torvatra.parser.language.oo.plugin.transformation.analyse;

import torvatra.parser.language.oo.plugin.transformation.AbstractModelTransformationPlugin;

/**
 * Base class for a model analyser.
 * 
 */
public abstract class AbstractModelAnalyzer extends AbstractModelTransformationPlugin
{

}
