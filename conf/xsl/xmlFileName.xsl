<?xml version="1.0" encoding="UTF-8"?>
<!-- The path of the XML of the documents sent together: <output.folder>/xml/<short id>_<id>.xml of the first one -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:conf="xalan://com.drarotro.common.utils.ConfigurationFactory" exclude-result-prefixes="conf">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:value-of select="concat(conf:getSetting('output.folder'), '/xml/', Invoices/Invoice[1]/@ShortId, '_', Invoices/Invoice[1]/@Id, '.xml')"/>
	</xsl:template>
</xsl:stylesheet>
