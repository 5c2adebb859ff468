package torvatra.model.oo.impl.transformation.plugin.export;

import torvatra.model.oo.impl.transformation.plugin.ExportOOModelDescriptionTransformationPlugin;

/**
 * Class ExcelExportOOModelDescriptionTransformationPlugin.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class ExcelExportOOModelDescriptionTransformationPlugin
        extends ExportOOModelDescriptionTransformationPlugin
{
}
