<?xml version="1.0" encoding="UTF-8"?>
<!-- The path of the PDF of one document: <output.folder>/pdf/<short id>_<id>.pdf -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:conf="xalan://com.drarotro.common.utils.ConfigurationFactory" exclude-result-prefixes="conf">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:value-of select="concat(conf:getSetting('output.folder'), '/pdf/', Invoices/Invoice/@ShortId, '_', Invoices/Invoice/@Id, '.pdf')"/>
	</xsl:template>
</xsl:stylesheet>
