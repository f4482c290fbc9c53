/*
 * Builds browser-side reverse routes for three groups of web-service endpoints: templates,
 * transcoding values and third-party templates. Each class takes a by-name prefix. Its
 * `_defaultPrefix` decides whether a slash goes between that prefix and the relative path. Each
 * method returns a `JavaScriptReverseRoute` that pairs a controller action name with the source
 * text of a JavaScript function, and that function calls `_wA` with an HTTP method and a URL. Path
 * arguments go through their `PathBindable`'s `javascriptUnbind` snippet, then
 * `encodeURIComponent`, and are joined with "/" in the order of the function's parameters.
 */
package controllers.ws.template.javascript {

  import play.api.routing.JavaScriptReverseRoute
  import play.api.mvc.PathBindable
  import models.request.OBObjectID

  /**
   * Routes under "ws/templates". `_prefix` is by-name, so every route method reads its current
   * value again when called.
   */
  class ReverseWSTemplate(_prefix: => String) {

    /**
     * Yields the separator between prefix and path. "/app" gives "/", so URLs start "/app/ws/…".
     * "/app/" gives "", which avoids a double slash. An empty prefix does not end with "/", so it
     * gives "/" and URLs start "/ws/…".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The prefix and separator are spliced into a JavaScript double-quoted literal when this Scala
     * method runs, so they are fixed in the returned source. The function takes no arguments, so
     * the URL is always prefix + "ws/templates/shareBuyer", sent as POST.
     */
    def shareBuyerTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.shareBuyerTemplate",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/shareBuyer"})
        }
      """
    )
  
    /**
     * Each argument is passed, with its key, to the binder's JavaScript snippet, and the result is
     * percent-encoded. A "/" inside an ID therefore becomes "%2F" and stays one segment. For
     * example, buyerID0 "b 1" and parentID1 "p" give ".../ws/templates/index/b%201/p" (assuming
     * the snippet returns the string unchanged).
     */
    def deleteIndexTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.deleteIndexTemplate",
      """
        function(buyerID0,parentID1) {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/index/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("buyerID", buyerID0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentID", parentID1))})
        }
      """
    )
  
    /**
     * One encoded segment, the template id, after "checkIfBuyerTemplateIsShared/".
     */
    def checkIfBuyerTemplateIsShared: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.checkIfBuyerTemplateIsShared",
      """
        function(idTemplate0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/checkIfBuyerTemplateIsShared/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idTemplate", idTemplate0))})
        }
      """
    )
  
    /**
     * Same path as createIndexTemplate; only the HTTP method (PUT here, POST there) tells the two
     * actions apart.
     */
    def editIndexTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.editIndexTemplate",
      """
        function() {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/index"})
        }
      """
    )
  
    /**
     * Argument order sets segment order: the third-party id comes first, then the parent template
     * id.
     */
    def getTemplateByThirdPart: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getTemplateByThirdPart",
      """
        function(idThirdPart0,pTemplateParentID1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getTemplateByThirdPart/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idThirdPart", idThirdPart0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("pTemplateParentID", pTemplateParentID1))})
        }
      """
    )
  
    /**
     * Fixed GET URL with no arguments.
     */
    def getGenericTemplates: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getGenericTemplates",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getGenericTemplates"})
        }
      """
    )
  
    /**
     * POST to "ws/templates/index", the path that editIndexTemplate uses with PUT.
     */
    def createIndexTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.createIndexTemplate",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/index"})
        }
      """
    )
  
    /**
     * Fixed PUT URL, so any field data has to travel outside the path.
     */
    def editTemplateField: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.editTemplateField",
      """
        function() {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/editTemplateField"})
        }
      """
    )
  
    /**
     * Fixed PUT URL with no path arguments.
     */
    def resetTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.resetTemplate",
      """
        function() {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/resetTemplate"})
        }
      """
    )
  
    /**
     * Four segments in the order updateType, templateID, ownerID, parentID. Swapping arguments in
     * the caller silently swaps path segments. For example, ("a","t","o","p") gives
     * ".../addIndexToTemplate/a/t/o/p".
     */
    def addIndexToTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.addIndexToTemplate",
      """
        function(updateType0,templateID1,ownerID2,parentID3) {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/addIndexToTemplate/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("updateType", updateType0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("templateID", templateID1)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("ownerID", ownerID2)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentID", parentID3))})
        }
      """
    )
  
    /**
     * The second segment goes through the Boolean binder's snippet instead of the String one, so
     * the text placed in the URL comes from that binder before encoding.
     */
    def getBuyerTemplates: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getBuyerTemplates",
      """
        function(buyerID0,withIndexInfos1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getBuyerTemplates/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("buyerID", buyerID0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[Boolean]].javascriptUnbind + """)("withIndexInfos", withIndexInfos1))})
        }
      """
    )
  
    /**
     * Takes the same arguments as deleteIndexTemplate but uses GET on a different path.
     */
    def getBuyerTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getBuyerTemplate",
      """
        function(buyerID0,parentID1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getBuyerTemplate/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("buyerID", buyerID0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentID", parentID1))})
        }
      """
    )
  
    /**
     * The action name string keeps the capital "E" of the Scala method, while the URL path uses
     * "editTemplateKeywords". Both strings must stay as they are for the route to resolve.
     */
    def EditTemplateKeywords: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.EditTemplateKeywords",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/editTemplateKeywords"})
        }
      """
    )
  
    /**
     * DELETE on "unShareBuyer", a different path from the POST "shareBuyer" used by
     * shareBuyerTemplate.
     */
    def unShareBuyerTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.unShareBuyerTemplate",
      """
        function() {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/unShareBuyer"})
        }
      """
    )
  
    /**
     * Fixed GET URL with no arguments.
     */
    def getTypeIndexModels: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getTypeIndexModels",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getTypeIndexModels"})
        }
      """
    )
  
    /**
     * Two segments, buyer id then template id, each encoded separately.
     */
    def getTemplateKeywords: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getTemplateKeywords",
      """
        function(idBuyer0,idTemplate1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getTemplateKeywords/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idBuyer", idBuyer0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idTemplate", idTemplate1))})
        }
      """
    )
  
    /**
     * One segment, the document type, after "getGenericTemplateFromDocType/".
     */
    def getGenericTemplateFromDocType: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.getGenericTemplateFromDocType",
      """
        function(pDocType0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/getGenericTemplateFromDocType/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("pDocType", pDocType0))})
        }
      """
    )
  
    /**
     * Three segments with the index first, then updateType and templateID. This order differs from
     * addIndexToTemplate, where updateType leads.
     */
    def removeIndexFromTemplate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTemplate.removeIndexFromTemplate",
      """
        function(index0,updateType1,templateID2) {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/removeIndexFromTemplate/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("index", index0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("updateType", updateType1)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("templateID", templateID2))})
        }
      """
    )
  
  }

  /**
   * Routes under "ws/transcod". The prefix handling is the same as in ReverseWSTemplate.
   */
  class ReverseWSTranscod(_prefix: => String) {

    /**
     * Same separator rule: "" when the prefix ends in "/", otherwise "/".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Six segments. page and limit use the Int binder, while the first four use the String binder.
     * For example, page 2 and limit 50 end the URL with "/2/50".
     */
    def getTranscodValues: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTranscod.getTranscodValues",
      """
        function(context0,idSource1,parentIDTemplate2,idExtractor3,page4,limit5) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/transcod/getTranscodValues/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("context", context0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idSource", idSource1)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentIDTemplate", parentIDTemplate2)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idExtractor", idExtractor3)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[Int]].javascriptUnbind + """)("page", page4)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[Int]].javascriptUnbind + """)("limit", limit5))})
        }
      """
    )
  
    /**
     * Five String segments; the fifth is the value being looked up.
     */
    def getOverrideTranscodValue: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTranscod.getOverrideTranscodValue",
      """
        function(context0,idSource1,parentIDTemplate2,idExtractor3,value4) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/transcod/getOverrideTranscodValue/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("context", context0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idSource", idSource1)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentIDTemplate", parentIDTemplate2)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idExtractor", idExtractor3)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("value", value4))})
        }
      """
    )
  
    /**
     * Same six-segment shape and binders as getTranscodValues, but under
     * "getOverrideTranscodValues".
     */
    def getOverrideTranscodValues: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTranscod.getOverrideTranscodValues",
      """
        function(context0,idSource1,parentIDTemplate2,idExtractor3,page4,limit5) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/transcod/getOverrideTranscodValues/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("context", context0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idSource", idSource1)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("parentIDTemplate", parentIDTemplate2)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("idExtractor", idExtractor3)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[Int]].javascriptUnbind + """)("page", page4)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[Int]].javascriptUnbind + """)("limit", limit5))})
        }
      """
    )
  
    /**
     * POST to the bare "ws/transcod" path with no segments.
     */
    def saveTranscodValue: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSTranscod.saveTranscodValue",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/transcod"})
        }
      """
    )
  
  }

  /**
   * Routes under "ws/templates/thirdPart", with the same prefix handling as the other classes.
   */
  class ReverseWSThirdPartTemplate(_prefix: => String) {

    /**
     * Same separator rule as the other `_defaultPrefix` methods.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * One segment, the third-party type, directly after "thirdPart/".
     */
    def getFromThirdPartType: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSThirdPartTemplate.getFromThirdPartType",
      """
        function(thirdPartType0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/thirdPart/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("thirdPartType", thirdPartType0))})
        }
      """
    )
  
    /**
     * templateID goes through the `OBObjectID` binder's snippet, so its URL form depends on that
     * binder. DELETE on "index/{templateID}/{extractor}", while editIndex posts to
     * "index/{templateID}" without the extractor segment.
     */
    def deleteIndex: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSThirdPartTemplate.deleteIndex",
      """
        function(templateID0,extractor1) {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/thirdPart/index/" + encodeURIComponent((""" + implicitly[PathBindable[OBObjectID]].javascriptUnbind + """)("templateID", templateID0)) + "/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("extractor", extractor1))})
        }
      """
    )
  
    /**
     * One segment, the buyer id, after "thirdPart/folder/".
     */
    def getFromFolder: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSThirdPartTemplate.getFromFolder",
      """
        function(buyerID0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/thirdPart/folder/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("buyerID", buyerID0))})
        }
      """
    )
  
    /**
     * POST with only the template id in the path, again through the `OBObjectID` binder.
     */
    def editIndex: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.ws.template.WSThirdPartTemplate.editIndex",
      """
        function(templateID0) {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "ws/templates/thirdPart/index/" + encodeURIComponent((""" + implicitly[PathBindable[OBObjectID]].javascriptUnbind + """)("templateID", templateID0))})
        }
      """
    )
  
  }

}
