/*
 * Reads one variable of a netCDF or HDF file into a single-band raster, or into a stack of rasters
 * taken along a chosen third dimension. After the file is opened, FillTree can build a tree of
 * nodes that mirrors its groups, variables, dimensions and attributes, and the selected node's
 * dot-separated path is stored. Each read turns that path back into a Variable by walking group
 * and variable indices from the root group. The X, Y and Z settings (index, start, stride, width)
 * and the slice positions of the other dimensions pick the 2D section that is read. Bounds come
 * from coordinate variables named after the X and Y dimensions, and the grid is flipped when Y
 * values rise. ncfile is shared state, so OpenRasterForReading must run before FillTree,
 * ReadRasterInfo or ReadRaster, and CloseRasterFromReading releases it.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STCrop;
import com.ZalviVik.RasterTransform.STOrientation;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerStack;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.Section;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.Group;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class STFileNetCDF extends STFileRaster {

  /**
   * Registers this handler for the "nc" and "hdf" extensions. GetFileFormats returns this same
   * array whatever class it is asked about.
   */
  private static STFileFormatter[] TheFileFormats = new STFileFormatter[]{
    new STFileFormatter(STFileNetCDF.class, "Network Common Data Form (netCDF)", "nc", true, true),
    new STFileFormatter(STFileNetCDF.class, "Hierarchical Data Format (HDF)", "hdf", true, true)
  };

  /**
   * Dot-separated path of the selected node, such as "Root.Group.1.Variable.4". The Add methods
   * build these paths and GetVariableFromPath parses them. While it is null no variable resolves,
   * so ReadRasterInfo throws.
   */
  private String TreePath = null;
  private NetCDFTreeNode RootNode = null;

  /**
   * Set from the variable's shape in ReadRasterInfo and LoadLayerStack. ReadRaster sizes its
   * section arrays with it.
   */
  private int NumDimensions = 0;
  /**
   * Each axis has a position in the variable's dimension list (Index), a first element (Start), a
   * step (Stride) and a count (WidthInPixels) that replaces the shape's length when non-zero. By
   * default dimensions 0 and 1 are taken as X and Y.
   */
  private int XDimensionIndex = 0;
  private int XDimensionStart = 0;
  private int XDimensionStride = 1;
  private int XDimensionWidthInPixels = 0;
  private int YDimensionIndex = 1;
  private int YDimensionStart = 0;
  private int YDimensionStride = 1;
  private int YDimensionWidthInPixels = 0;
  /**
   * -1 means there is no Z axis. Any other value makes this handler offer only layer stacks, and
   * LoadLayerStack then reads one raster per element of that dimension.
   */
  private int ZDimensionIndex = -1;
  private int ZDimensionStart = 0;
  private int ZDimensionStride = 1;
  private int ZDimensionWidthInPixels = 0;
  /**
   * Start position for each dimension of the section read. ReadRaster overwrites the X and Y
   * entries, so any value may sit there. While it is null, ReadRaster reads the whole variable and
   * ignores start and stride.
   */
  private int[] SlicePositions = null;

  /**
   * When true, ReadRaster builds a mask and leaves no-data cells out of it. ReadRasterInfo sets
   * both fields from a _FillValue attribute when the variable has one.
   */
  private boolean HasNoDataValue = false;
  private double NoDataValue = -30000d;

  /**
   * Set by SetupBounds during ReadRasterInfo and read by ReadRaster once the grid is filled.
   */
  private boolean DataIsUpsideDown = false;

  private NetcdfFile ncfile = null;

  /**
   * Tree node that holds a netCDF object (file, group, variable, dimension or attribute) as its
   * user object, together with a display label and its dot path.
   */
  public class NetCDFTreeNode extends DefaultMutableTreeNode {

    private String TheName = "";
    private String MyPath = "";

    /**
     * super(Name) sets the label as the user object, but setUserObject then replaces it with the
     * netCDF object. The label is kept in TheName so that toString still shows it.
     */
    public NetCDFTreeNode (Object New, String Name, String NewPath) {
      super(Name);
      setUserObject(New);
      TheName = Name;
      MyPath = NewPath;
    } // Constructor

    @Override
    public String toString () {
      return TheName;
    }

    public String GetPath () {
      return MyPath;
    }
    
  } // NetCDFTreeNode

  /**
   * Adds one node per subgroup and recurses into each one. The ".Group.i" suffix uses the position
   * in the getGroups list, which is the order GetVariableFromPath relies on when it resolves a
   * path.
   */
  private void AddGroups (NetCDFTreeNode TheNode, List TheGroups) {
    NetCDFTreeNode BranchNode;
    Group TheGroup = null;
    String TheName = null;
    String NewPath = "";

    if (TheGroups != null) {
      int NumGroups = TheGroups.size();
      for (int i = 0; i < NumGroups; i++) {
        TheGroup = (Group)TheGroups.get(i);
        TheName = TheGroup.getName();
        // Example: under "Root", the second group in the list becomes "Root.Group.1".
        NewPath = TheNode.GetPath() + ".Group." + i;
        BranchNode = new NetCDFTreeNode(TheGroup, "Group: " + TheName, NewPath);
        TheNode.add(BranchNode);
        AddGroupContents(BranchNode, TheGroup);
      } // for each group
    } // if Groups
  } // AddGroups()
  
  /**
   * Adds variables, dimensions, attributes and then subgroups. Only the group and variable indices
   * take part in resolving a path.
   */
  private void AddGroupContents (NetCDFTreeNode TheNode, Group TheGroup) {

    if (TheGroup != null) {
      // Add any variables
      AddVariables(TheNode, TheGroup.getVariables());
      // Add any dimensions
      AddDimensions(TheNode, TheGroup.getDimensions());
      // Add any attributes
      AddAttributes(TheNode, TheGroup.getAttributes());
      // Add any Groups
      AddGroups(TheNode, TheGroup.getGroups());
    } // if Group
  } // AddGroupContents()
  
  /**
   * Each variable node gets child nodes for its own dimensions and attributes. GetVariableFromPath
   * stops at the first variable in a path, so selecting one of those children still resolves to
   * the variable above it.
   */
  private void AddVariables (NetCDFTreeNode TheNode, List TheVariables) {
    NetCDFTreeNode BranchNode;
    Variable TheVariable = null;
    String TheName = null;
    String NewPath = "";

    if (TheVariables != null) {
      int NumVariables = TheVariables.size();
      for (int i = 0; i < NumVariables; i++) {
        TheVariable = (Variable)TheVariables.get(i);
        TheName = TheVariable.getName();
        NewPath = TheNode.GetPath() + ".Variable." + i;
        BranchNode = new NetCDFTreeNode(TheVariable, "Variable: " + TheName, NewPath);
        TheNode.add(BranchNode);
        AddDimensions(BranchNode, TheVariable.getDimensions());
        AddAttributes(BranchNode, TheVariable.getAttributes());
      } // for each variable
    } // if Variables
    
  } // AddVariables()
  
  /**
   * Dimension nodes are leaves, and a path that ends at one directly under a group resolves to no
   * variable.
   */
  private void AddDimensions (NetCDFTreeNode TheNode, List TheDimensions) {
    NetCDFTreeNode BranchNode;
    Dimension TheDimension = null;
    String TheName = null;
    String NewPath = "";

    if (TheDimensions != null) {
      int Num = TheDimensions.size();
      for (int i = 0; i < Num; i++) {
        TheDimension = (Dimension)TheDimensions.get(i);
        TheName = TheDimension.getName();
        NewPath = TheNode.GetPath() + ".Dimension." + i;
        BranchNode = new NetCDFTreeNode(TheDimension, "Dimension: " + TheName, NewPath);
        TheNode.add(BranchNode);
      } // for each Dimension
    } // if Dimensions
    
  } // AddDimensions()
  
  private void AddAttributes (NetCDFTreeNode TheNode, List TheAttributes) {
    NetCDFTreeNode BranchNode;
    Attribute TheAttribute = null;
    String TheName = null;
    String NewPath = "";

    if (TheAttributes != null) {
      int Num = TheAttributes.size();
      for (int i = 0; i < Num; i++) {
        TheAttribute = (Attribute)TheAttributes.get(i);
        TheName = TheAttribute.getName();
        NewPath = TheNode.GetPath() + ".Attribute." + i;
        BranchNode = new NetCDFTreeNode(TheAttribute, "Attribute: " + TheName, NewPath);
        TheNode.add(BranchNode);
      } // for each Attribute
    } // if Attributes
    
  } // AddAttributes()
  
  /**
   * Splits TreePath on '.' and skips token 0, the "Root" label. It then reads pairs of kind and
   * index: "Root.Group.1.Variable.4" gives the root group's second subgroup, then that subgroup's
   * fifth variable. The loop ends once a variable is found, so later tokens are ignored. Any other
   * kind of token stops the walk and returns null. An index past the end of the list, or one that
   * is not a number, throws.
   */
  private Variable GetVariableFromPath () {
    int Index = 1;
    String[] Tokens = null;
    Group TheGroup = null;
    Variable TheVariable = null;
    List TheGroups = null;
    List TheVariables = null;

    // ncfile must already be open.
    TheGroup = ncfile.getRootGroup();
    if (TreePath != null) {
      Tokens = TreePath.split("\\x2E");
      while (Index < Tokens.length && TheVariable == null) {
        if (Tokens[Index].equals("Group")) {
          Index++;
          TheGroups = TheGroup.getGroups();
          TheGroup = (Group)TheGroups.get(Integer.parseInt(Tokens[Index]));
          Index++;
        } else if (Tokens[Index].equals("Variable")) {
          Index++;
          TheVariables = TheGroup.getVariables();
          TheVariable = (Variable)TheVariables.get(Integer.parseInt(Tokens[Index]));
          Index++;
        } else break;
      }      
    } // if TreePath
    
    return TheVariable;
    
  } // GetVariableFromPath()
  
  /**
   * Opens the file and sizes the stack from the length of the Z dimension. It then fills each slot
   * by setting the Z slice position to i and running ReadRasterInfo and ReadRaster. The finally
   * block closes the file and ends progress even when a read fails. If no variable resolves, the
   * stack is left unchanged.
   */
  private void LoadLayerStack (STLayerStack TheStack) throws Exception {
    STRaster TheRaster = null;
    int i = 0;
    int NumRasters = 0;
    Variable TheVariable = null;
    int[] TheShape = null;

    StartProgress("Reading rasters", "");
    try {
      OpenRasterForReading();
      TheVariable = GetVariableFromPath();
      if (TheVariable != null) {
        TheShape = TheVariable.getShape();
        NumDimensions = TheShape.length;
        // ZDimensionIndex must be a valid dimension position here.
        NumRasters = TheShape[ZDimensionIndex];
        TheStack.SetNumRasters(NumRasters);
        for (i = 0; i < NumRasters; i++) {
          UpdateProgress("Reading raster " + i + " of " + NumRasters, 0, NumRasters, i);
          // SlicePositions must be set and cover every dimension. ReadRaster takes the Z start
          // from this entry, so each pass reads a different slice.
          SlicePositions[ZDimensionIndex] = i;
          TheRaster = new STRaster();
          ReadRasterInfo(TheRaster);
          ReadRaster(TheRaster);
          TheStack.SetRaster(i, TheRaster);
        } // for each raster
      }
    } // try
    finally {
      CloseRasterFromReading();
      EndProgress();
    } // finally
    
  } // LoadLayerStack()
  
  /**
   * Reads the whole variable and converts each element to a double according to its type. BYTE and
   * CHAR are masked with 0xff so they read as 0..255; a byte of -1 becomes 255. An empty variable
   * gives null, and types not listed leave the array at zeros.
   */
  private double[] GetDoubleArray (Variable TheVariable) throws Exception {
    double[] Result = null;
    Array data = null;
    long Size = 0;

    data = TheVariable.read();
    Size = data.getSize();
    if (Size > 0) {
      Result = new double[(int)Size];
      DataType TheDataType = TheVariable.getDataType();
      switch (TheDataType) {
        case BYTE :
        case CHAR : {
          for (int i = 0; i < Size; i++) Result[i] = data.getByte(i) & 0xff;
          break;
        } // BYTE, CHAR
        case SHORT : {
          for (int i = 0; i < Size; i++) Result[i] = data.getShort(i);
          break;
        } // 16bit
        case INT : {
          for (int i = 0; i < Size; i++) Result[i] = data.getInt(i);
          break;
        } // 32bit
        case FLOAT : {
          for (int i = 0; i < Size; i++) Result[i] = data.getFloat(i);
          break;
        } // FLOAT
        case DOUBLE : {
          for (int i = 0; i < Size; i++) Result[i] = data.getDouble(i);
          break;
        } // DOUBLE
      } // switch on data type
    } // if size > 0
    return Result;
  } // GetDoubleArray()
  
  /**
   * When the group has no coordinate variable named after the X or Y dimension, bounds fall back
   * to pixel units. These run 0..width in X and 0..height in Y.
   */
  private STBounds SetupBounds (STRaster TheOutput, Variable TheVariable) throws Exception {
    // The data variable is linked to its coordinate variables only by exact dimension name, within
    // its own parent group.
    Dimension TheXDimension = TheVariable.getDimension(XDimensionIndex);
    String TheXDimensionName = TheXDimension.getName();
    Dimension TheYDimension = TheVariable.getDimension(YDimensionIndex);
    String TheYDimensionName = TheYDimension.getName();
    Group TheParentGroup = TheVariable.getParentGroup(); 
    List<?> TheParentVariables = TheParentGroup.getVariables();
    Object[] TheObjects = TheParentVariables.toArray();
    double MinX = 0.0;
    double MaxX = TheOutput.GetWidthInPixels();
    double MinY = 0.0;
    double MaxY = TheOutput.GetHeightInPixels();
    double[] Values = null;
    STBounds TheBounds = null;

    // Checks every variable of the parent group. When no name matches, the pixel-unit bounds set
    // above are kept.
    for (int i = 0; i < TheObjects.length; i++) {
      if (TheObjects[i] instanceof Variable) {
        TheVariable = (Variable)TheObjects[i];
        if (TheVariable.getName().equals(TheXDimensionName)) {
          // Reads the whole coordinate variable, although only the
          // values at the crop bounds are needed.
          Values = GetDoubleArray(TheVariable);
          MinX = Values[XDimensionStart];
          // The last value used is Start + width*stride - 1, so that index must be less than the
          // coordinate variable's length.
          MaxX = Values[XDimensionStart + TheOutput.GetWidthInPixels() * XDimensionStride - 1];
          // The values are cell centres, so the edges lie half a cell further out.
          double HalfCell = (MaxX - MinX) / (TheOutput.GetWidthInPixels() * XDimensionStride - 1) / 2;
          // Example: values from -98.0 at index 0 to -38.0 at index 600, with width 601 and stride
          // 1, give HalfCell = 60/600/2 = 0.05, so X runs from -98.05 to -37.95.
          MinX -= HalfCell;
          MaxX += HalfCell;
        }
        if (TheVariable.getName().equals(TheYDimensionName)) {
          // Reads the whole coordinate variable, although only the
          // values at the crop bounds are needed.
          Values = GetDoubleArray(TheVariable);
          // The first Y value is taken as the top and the last as the bottom.
          MaxY = Values[YDimensionStart];
          MinY = Values[YDimensionStart + TheOutput.GetHeightInPixels() * YDimensionStride - 1];
          // Example: values falling from 30 to 18 over 121 rows give HalfCell = (18-30)/120/2 =
          // -0.05, so MaxY = 30.05 and MinY = 17.95. Rising values give the reverse order, which
          // the swap below corrects.
          double HalfCell = (MinY - MaxY) / (TheOutput.GetHeightInPixels() * YDimensionStride - 1) / 2;
          MaxY -= HalfCell;
          MinY += HalfCell;
        }
      } // if variable
    } // for each object in the variable's parent group
    
    // If the Y values run upwards, the data has to be flipped (about the XAxis)
    DataIsUpsideDown = false;
    // Example: rising values 18..30 leave MaxY = 17.95 and MinY = 30.05, which are swapped here
    // and mark the data as upside down.
    if (MinY > MaxY) {
      double Temp = MinY;
      MinY = MaxY;
      MaxY = Temp;
      DataIsUpsideDown = true;
    } // if we reversed the data
    
    // Passes MinX, MaxY, the X span and MinY - MaxY, which is zero or negative after the swap.
    TheBounds = new STBounds(MinX, MaxY, (MaxX - MinX), (MinY - MaxY));
    TheOutput.SetBounds(TheBounds);

    return TheBounds;
    
  } // SetupBounds()
  
  public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception {
    // The source panel is offered only when loading.
    if (GetMode() == STIO.MODE.LOAD) TheDialog.AddTabPanel("Source", new STFileNetCDFPanel(), true);
  } // AddSettingsPanels()
  
  /**
   * The answer depends on ZDimensionIndex, so SetZDimension has to be called before the classes
   * are queried.
   */
  public Class[] GetInputClasses (int Index) throws Exception {
    Class[] Result = {STLayerRaster.class, STRaster.class};
    
    if (ZDimensionIndex != -1) Result = new Class[]{STLayerStack.class};
    return Result;
  } // GetInputClasses()
  
  public Class[] GetOutputClasses (int Index) throws Exception {
    Class[] Result = {STLayerRaster.class, STRaster.class};
    
    if (ZDimensionIndex != -1) Result = new Class[]{STLayerStack.class};
    return Result;
  } // GetOutputClasses()
  
  public STFileFormatter[] GetFileFormats (Class TheClass) throws Exception {
    return TheFileFormats;
  } // GetFileFormats
  
  /**
   * Names the content after the file. Raster and layer-raster content go to the parent class's
   * loader, layer stacks are loaded here, and any other content gets only its name.
   */
  public void LoadFromFile (STBase TheContent) throws Exception {
    String FilePath = GetPath();
    
    TheContent.SetName(STFileUtil.GetFileNameFromPath(FilePath, false));
    if (TheContent instanceof STLayerRaster) super.LoadFromFile(TheContent);
    else if (TheContent instanceof STRaster) super.LoadFromFile(TheContent);
    else if (TheContent instanceof STLayerStack) LoadLayerStack((STLayerStack)TheContent);
      
  } // LoadFromFile()
  
  public boolean HasLoadDialog () {
    return true;
  } // HasLoadDialog()

  public boolean SupportsReading () {
    return false;
  } // SupportsReading()

  /**
   * Keeps the open handle in ncfile for the path and tree methods to use.
   */
  public void OpenRasterForReading () throws Exception {
    String TheFilePath = GetPath();

    ncfile = NetcdfFile.open(TheFilePath);
    
  } // OpenRasterForReading()
  
  /**
   * Does nothing if no file is open. Afterwards ncfile is null, so any later read has to reopen
   * the file.
   */
  public void CloseRasterFromReading () throws Exception {
    if (ncfile != null) {
      ncfile.close();
      ncfile = null;
      System.gc();
    } // if ncfile
    
  } // CloseRasterFromReading()
  
  /**
   * Resolves the selected variable and takes its _FillValue as the no-data value. It maps the
   * netCDF type to a raster type: BYTE and CHAR to UINT8, SHORT to INT16, INT and LONG to INT32,
   * FLOAT to FLOAT32 and DOUBLE to FLOAT64. Any other type throws. It then sets the size, one band
   * and the bounds, and throws if no variable is selected.
   */
  public void ReadRasterInfo (STRaster TheRaster) throws Exception {
    Variable TheVariable = GetVariableFromPath();
    Attribute TheFillValueAttribute = null;
    
    if (TheVariable != null) {
      TheFillValueAttribute = TheVariable.findAttribute("_FillValue");
      if (TheFillValueAttribute != null) {
        HasNoDataValue = true;
        // The first value of the attribute is used, which replaces any value given through
        // SetNoDataValue.
        NoDataValue = TheFillValueAttribute.getNumericValue().doubleValue();
      } // if 
      int[] TheShape = TheVariable.getShape();
      NumDimensions = TheShape.length;
      int WidthInPixels = TheShape[XDimensionIndex];
      int HeightInPixels = TheShape[YDimensionIndex];
      DataType TheDataType = TheVariable.getDataType();
      STRaster.DATA_TYPE RasterDataType = STRaster.DATA_TYPE.UINT8;
      boolean DataTypeIsSupported = true;
      if (TheDataType == DataType.BYTE || TheDataType == DataType.CHAR) RasterDataType = STRaster.DATA_TYPE.UINT8;
      else if (TheDataType == DataType.SHORT) RasterDataType = STRaster.DATA_TYPE.INT16;
      else if (TheDataType == DataType.INT || TheDataType == DataType.LONG) RasterDataType = STRaster.DATA_TYPE.INT32;
      else if (TheDataType == DataType.FLOAT) RasterDataType = STRaster.DATA_TYPE.FLOAT32;
      else if (TheDataType == DataType.DOUBLE) RasterDataType = STRaster.DATA_TYPE.FLOAT64;
      else DataTypeIsSupported = false;
      if (!DataTypeIsSupported) throw new Exception("Sorry, unsupported raster type in NetCDF");
      
      // Example: shape {1,1,481,601} with X at position 3 gives width 601, and a configured width
      // of 300 replaces it.
      if (XDimensionWidthInPixels != 0) WidthInPixels = XDimensionWidthInPixels;
      if (YDimensionWidthInPixels != 0) HeightInPixels = YDimensionWidthInPixels;
      TheRaster.SetWidthInPixels(WidthInPixels);
      TheRaster.SetHeightInPixels(HeightInPixels);
      TheRaster.SetDataType(RasterDataType);
      TheRaster.SetNumBands(1);
      
      // Compute crop bounds using the start and stride of the X and Y axis
      SetupBounds(TheRaster, TheVariable);
      
    } // if our Variable
    else throw new Exception("Sorry, you'll need to select a variable within the file");
    
  } // ReadRasterInfo()
  
  /**
   * Fills a scratch raster's properties through ReadRasterInfo and copies them to TheOutput. It
   * then reads the section, allocates the grid and copies it cell by cell, skipping no-data cells
   * when masking. Last, it flips the grid if SetupBounds found rising Y values.
   */
  public void ReadRaster (STRaster TheOutput) throws Exception {
    StartProgress("Reading NetCDF File", "");
    try {
      STRaster TheInput = new STRaster();
      ReadRasterInfo(TheInput);

      TheOutput.CopyPropertiesButNotData(TheInput);
      byte[][] TheMatrixOfBytes;
      short[][] TheMatrixOfShorts;
      int[][] TheMatrixOfInts;
      float[][] TheMatrixOfFloats;
      double[][] TheMatrixOfDoubles;

      Variable TheVariable = GetVariableFromPath();
      Array data = null;
      // X and Y get their start, stride and count. Every other dimension gets a count of 1 at its
      // slice position. Example: slices {0,0,-1,-1} with X at position 3 (width 601) and Y at
      // position 2 (width 481) give origin {0,0,0,0} and shape {1,1,481,601}.
      if (SlicePositions != null) {
        int[] StartDims = new int[NumDimensions];
        int[] SelectedDims = new int[NumDimensions];
        int[] Strides = new int[NumDimensions];
        for (int i = 0; i < NumDimensions; i++) {
          StartDims[i] = SlicePositions[i];
          SelectedDims[i] = 1;
          Strides[i] = 1;
          if (i == XDimensionIndex) {
            StartDims[i] = XDimensionStart;
            Strides[i] = XDimensionStride;
            SelectedDims[i] = TheOutput.GetWidthInPixels();
          } // if X
          else if (i == YDimensionIndex) {
            StartDims[i] = YDimensionStart;
            Strides[i] = YDimensionStride;
            SelectedDims[i] = TheOutput.GetHeightInPixels();
          } // if Y
        } // For each dimension
        Section TheSection = new Section(StartDims, SelectedDims, Strides);
        data = TheVariable.read(TheSection);
      } else {
        // The whole variable is read. The loops below then read only positions 0..width-1 and
        // 0..height-1 of X and Y, with every other dimension at index 0.
        data = TheVariable.read();
      }

      int WidthInPixels = TheOutput.GetWidthInPixels();
      int HeightInPixels = TheOutput.GetHeightInPixels();

      TheOutput.Allocate();
      byte[][] TheMaskMatrix = null;
      byte ByteNoDataValue = 0;
      short ShortNoDataValue = 0;
      int IntNoDataValue = 0;
      float FloatNoDataValue = 0.0f;
      if (HasNoDataValue) {
        // Cells that receive a value get mask -1, and the others keep what SetupMask(0) set.
        TheOutput.SetupMask(0);
        TheMaskMatrix = TheOutput.GetMaskMatrix();
      } // if
      // Only the X and Y positions of this Index change below. In a section read every other
      // dimension has length 1, so position 0 stays in range.
      Index index = data.getIndex();

      switch (TheOutput.GetDataType()) {
        case UINT8 : {
          byte Value = 0;
          TheMatrixOfBytes = TheOutput.GetMatrixOfBytes();
          // Narrowed through int to a signed byte. For example -30000 keeps its low 8 bits, 208,
          // which reads as -48.
          ByteNoDataValue = (byte)(int)NoDataValue;
          for (int y = 0; y < HeightInPixels; y++) {
            UpdateProgress("Reading line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);
            for (int x = 0; x < WidthInPixels; x++) {
              index.setDim(XDimensionIndex, x);
              index.setDim(YDimensionIndex, y);
              Value = data.getByte(index);
              // Without a mask every cell is copied. With a mask, cells equal to the no-data value
              // keep their allocated content.
              if (TheMaskMatrix == null || Value != ByteNoDataValue) {
                TheMatrixOfBytes[y][x] = Value;
                if (TheMaskMatrix != null) TheMaskMatrix[y][x] = -1;
              } // if
            } // for x
          } // for y
          break;
        } // UINT8
        case INT16 : case UINT16 : {
          short Value = 0;
          TheMatrixOfShorts = TheOutput.GetMatrixOfShorts();
          // -30000 fits in a short, so it keeps its value.
          ShortNoDataValue = (short)(int)NoDataValue;
          for (int y = 0; y < HeightInPixels; y++) {
            UpdateProgress("Reading line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);
            for (int x = 0; x < WidthInPixels; x++) {
              index.setDim(XDimensionIndex, x);
              index.setDim(YDimensionIndex, y);
              Value = data.getShort(index);
              if (TheMaskMatrix == null || Value != ShortNoDataValue) {
                TheMatrixOfShorts[y][x] = Value;
                if (TheMaskMatrix != null) TheMaskMatrix[y][x] = -1;
              } // if
            } // for x
          } // for y
          break;
        } // INT16, UINT16
        case INT32 : {
          int Value = 0;
          TheMatrixOfInts = TheOutput.GetMatrixOfInts();
          IntNoDataValue = (int)NoDataValue;
          for (int y = 0; y < HeightInPixels; y++) {
            UpdateProgress("Reading line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);
            for (int x = 0; x < WidthInPixels; x++) {
              index.setDim(XDimensionIndex, x);
              index.setDim(YDimensionIndex, y);
              Value = data.getInt(index);
              if (TheMaskMatrix == null || Value != IntNoDataValue) {
                TheMatrixOfInts[y][x] = Value;
                if (TheMaskMatrix != null) TheMaskMatrix[y][x] = -1;
              } // if
            } // for x
          } // for y
          break;
        } // INT32
        case FLOAT32 : {
          float Value = 0.0f;
          TheMatrixOfFloats = TheOutput.GetMatrixOfFloats();
          FloatNoDataValue = (float)NoDataValue;
          for (int y = 0; y < HeightInPixels; y++) {
            UpdateProgress("Reading line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);
            for (int x = 0; x < WidthInPixels; x++) {
              try {
                index.setDim(XDimensionIndex, x);
                index.setDim(YDimensionIndex, y);
                Value = data.getFloat(index);
                // With a mask, NaN and infinite values are also treated as no-data. Without one
                // they are copied as they are.
                if (TheMaskMatrix == null || (Value != FloatNoDataValue && !Float.isNaN(Value) && !java.lang.Float.isInfinite(Value))) {
                  TheMatrixOfFloats[y][x] = Value;
                  if (TheMaskMatrix != null) TheMaskMatrix[y][x] = -1;
                } // if
              } catch (Exception e) {
                throw e;
              }
            } // for x
          } // for y
          break;
        } // FLOAT
        case FLOAT64 : {
          double Value = 0.0d;
          TheMatrixOfDoubles = TheOutput.GetMatrixOfDoubles();
          for (int y = 0; y < HeightInPixels; y++) {
            UpdateProgress("Reading line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);
            for (int x = 0; x < WidthInPixels; x++) {
              try {
                index.setDim(XDimensionIndex, x);
                index.setDim(YDimensionIndex, y);
                Value = data.getDouble(index);
                // Compared with NoDataValue directly, with no narrowing.
                if (TheMaskMatrix == null || (Value != NoDataValue && !Double.isNaN(Value) && !java.lang.Double.isInfinite(Value))) {
                  TheMatrixOfDoubles[y][x] = Value;
                  if (TheMaskMatrix != null) TheMaskMatrix[y][x] = -1;
                } // if
              } catch (Exception e) {
                int i = 12;
              }
            } // for x
          } // for y
          break;
        } // FLOAT64
        default : {
          throw new Exception("Sorry, unsupported data type for our NetCDF reader");
        }
      } // switch on Data Type

      // Runs after the whole grid is filled, using the flag SetupBounds set during the
      // ReadRasterInfo call above.
      if (DataIsUpsideDown) STOrientation.Flip(TheOutput);
      
    } finally {
      EndProgress();
    } // finally
    
  } // ReadRaster()
  
  /**
   * Always throws; portions have to be chosen through the dimension settings and read with
   * ReadRaster.
   */
  public void ReadRasterPortion (STRaster TheRaster, STBounds TheBounds, int WidthInPixels, int HeightInPixels, STSample.METHOD Type) throws Exception {
    throw new Exception("Sorry, ReadRasterPorition() is not supported by NetCDF files.  Please set the required settings and then call ReadRaster()");
    
  } // ReadRasterPortion()
  
  public STFileNetCDF () throws Exception {
    SetName("Net CDF File Handler");
  } // Constructor

  /**
   * ReadRasterInfo sets this to true whenever the variable has a _FillValue, whatever was set
   * here.
   */
  public void SetHasNoDataValue (boolean New) {
    HasNoDataValue = New;
  } // SetHasNoDataValue
  
  public boolean GetHasNoDataValue () {
    return HasNoDataValue;
  } // GetHasNoDataValue()
  
  public void SetNoDataValue (double New) {
    NoDataValue = New;
  } // SetNoDataValue()
  
  public double GetNoDataValue () {
    return NoDataValue;
  } // GetNoDataValue()
  
  /**
   * ncfile must be open. The root is labelled with the file's title, or its location when there is
   * no title, and gets the path "Root", which GetVariableFromPath skips as token 0.
   */
  public void FillTree () throws Exception {
    String TheName = ncfile.getTitle();

    if (TheName == null) TheName = ncfile.getLocation();
    RootNode = new NetCDFTreeNode(ncfile, TheName, "Root");
    AddGroupContents(RootNode, ncfile.getRootGroup());
    SetName("NetCDF File Handler");
  } // FillTree()

  public void SetTreePath (String New) {
    TreePath = New;
  } // SetTreePath

  public String GetTreePath () {
    return TreePath;
  } // GetTreePath

  /**
   * Values are stored without checks and take effect on the next ReadRasterInfo or ReadRaster.
   */
  public void SetXDimension (int NewXDimensionIndex, int NewXDimensionStart, int NewXDimensionStride, int NewXDimensionWidthInPixels) {
    XDimensionIndex = NewXDimensionIndex;
    XDimensionStart = NewXDimensionStart;
    XDimensionStride = NewXDimensionStride;
    XDimensionWidthInPixels = NewXDimensionWidthInPixels;
  } // SetXDimension
  
  public void SetYDimension (int NewYDimensionIndex, int NewYDimensionStart, int NewYDimensionStride, int NewYDimensionWidthInPixels) {
    YDimensionIndex = NewYDimensionIndex;
    YDimensionStart = NewYDimensionStart;
    YDimensionStride = NewYDimensionStride;
    YDimensionWidthInPixels = NewYDimensionWidthInPixels;
  } // SetYDimension
  
  /**
   * Besides setting the Z axis, a value other than -1 switches the offered classes to layer
   * stacks.
   */
  public void SetZDimension (int NewZDimensionIndex, int NewZDimensionStart, int NewZDimensionStride, int NewZDimensionWidthInPixels) {
    ZDimensionIndex = NewZDimensionIndex;
    ZDimensionStart = NewZDimensionStart;
    ZDimensionStride = NewZDimensionStride;
    ZDimensionWidthInPixels = NewZDimensionWidthInPixels;
  } // SetZDimension
  
  /**
   * The array is kept as passed, not copied, and LoadLayerStack writes its Z entry into it.
   */
  public void SetSlicePositions (int[] New) {
    SlicePositions = New;
  } // SetSlicePositions
  
  public DefaultMutableTreeNode GetRootNode () {
    return RootNode;
  } // GetRootNode()
  
  /**
   * Loads a slice of one variable into a raster, crops it, saves it, projects it from WGS 84
   * geographic coordinates to a system loaded from a .prj file and saves the result.
   */
  public static void main(String[] args) {
    try {
      STFileNetCDF TheFileHandler = new STFileNetCDF();
      TheFileHandler.SetPath("C:/ProjectsJava/Data_Test/NetCDF/s3d_2010042000.nc");
      TheFileHandler.SetTreePath("Root.Variable.4");
      TheFileHandler.SetXDimension(3, 0, 1, 601);
      TheFileHandler.SetYDimension(2, 0, 1, 481);
      // The -1 entries sit at the X and Y positions, which ReadRaster overwrites.
      TheFileHandler.SetSlicePositions(new int[]{0, 0, -1, -1});
      TheFileHandler.SetHasNoDataValue(true);
      TheFileHandler.SetNoDataValue(-30000d);
      STRaster TheRaster = new STRaster();
      TheFileHandler.LoadFromFile(TheRaster);
      
      TheRaster = STCrop.CropByRef(TheRaster, -99d, 31d, 19d, -9d);
      STSRS DestinSRS = new STSRS();
      STSRS SourceSRS = STSRS.NewGeographic(STGCS.WGS_84);
      STFilePRJ.Load("C:/ProjectsJava/Data_Test/NetCDF/GOMAlbers.prj", DestinSRS);
      STFileManager.SaveToFile("C:/Temp/1_Cropped.tif", TheRaster);
      STProjectorManager.Project(TheRaster, SourceSRS, DestinSRS);
      
      STFileManager.SaveToFile("C:/Temp/Current.tif", TheRaster);
    }
    catch (Exception e) {
      STReport.Error(e);
    }
    // Exits whether or not the steps above succeeded.
    System.exit(0);
    
  } // main
  
} // STFileNetCDF
