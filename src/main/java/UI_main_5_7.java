/*
 * Draws a chain of robot joints in 3D and drives their serial controller from a controlP5 panel,
 * which calls the public method named like each used button or slider. Each node is one row at the
 * same 0-based index in node_prop, node_DH, node_limit, bit_size and node_ticks, counted by
 * num_nodes; the controller addresses it as starting_id plus that index. serialEvent parses each
 * reply line by the mode in source, which Connect, Add and Load set before writing and every
 * parsed line resets to 0. myPort exists only after Connect, so overlay buttons cover the panels
 * until then.
 */
import Jama.Matrix;

import controlP5.Button;
import controlP5.ColorPicker;
import controlP5.ControlEvent;
import controlP5.ControlP5;
import controlP5.Group;
import controlP5.ListBox;
import controlP5.Slider;
import controlP5.Slider2D;
import controlP5.Textarea;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;

import java.util.ArrayList;

import peasy.PeasyCam;

import processing.core.PApplet;
import processing.data.XML;
import processing.serial.Serial;

public class UI_main_5_7 extends PApplet {

PeasyCam camera;
ControlP5 cp5;

Serial myPort;

Group input;
Slider2D plane;

ListBox list;

Textfield posX, posY, posZ;
Textfield rotX, rotY, rotZ;

/**
 * Text fields for the selected node's gains and motion values, and for the typed targets that the
 * sliders below are centred on.
 */
Textfield P,I,D,vel,accel,point,p_move,p_position,move,position;

Textarea PID_error_txt;

Button start,stop,reset_inc;
Button B_Pmove,B_move,B_Pgoto,B_goto;

Slider PVelocity_Slider,PPosition_Slider,Velocity_Slider,Position_Slider;

/**
 * Half-transparent buttons laid over whole groups so their controls cannot be clicked; Connect
 * hides them, and Start and Stop show and hide the DH and save/load ones.
 */
Button block_input,block_control; 

Textarea COM_warning;

Button Add_Position,Go_to_Position;
ListBox position_list;

ColorPicker BG_cl,B_cl,J_cl;
ListBox COM_list;
Textlabel Connect_msg ;
Textarea COM_status;

Textfield DH_a,DH_alpha,DH_d,pos_limit,neg_limit,SL_path,gear_ratio;


Button block_DH,block_SL ;

Toggle bit_type;

/**
 * Bus id of node 0; send_serial adds the node index to it, so with 7 the third node goes out as id
 * 9.
 */
int starting_id = 7;

int baud = 115200;

int num_nodes = 0;
/**
 * Twelve columns per node; the shown code reads and writes only columns 6 to 11, in the order P,
 * I, D, velocity and acceleration in degrees, then point.
 */
float [][] node_prop = new float[0][12];//P , I , D , Vel , Acc , Point , 
/**
 * Columns are a, alpha in degrees, d, and the joint angle in degrees, which serialEvent refreshes
 * from tick counts.
 */
float [][] node_DH = new float[0][4];
/**
 * Joint limits in degrees, positive first; setLimits turns them into ticks.
 */
float [][] node_limit = new float[0][2];//pos limit , neg limit

/**
 * Ticks per joint revolution for each node: 32768 for 15-bit, 4096 for 12-bit. Every degree/tick
 * conversion divides or multiplies by this.
 */
int[] bit_size = new int[0];
float[] node_ticks = new float[0];

int[] gear_ratios = new int[0];

/**
 * Homogeneous point for the end effector in the last joint frame: x from end_effector[0], z from
 * end_effector[1], row 1 stays 0 and row 3 is set to 1.
 */
double[][] c_temp = new double[4][1];

int origin_size = 50;

/**
 * Gains that Reset_PID sends, in P, I, D order.
 */
int Pid = 300 , pId = 50 , piD = 30;

/**
 * Parse mode for the next serial line: 0 joint positions, 1 connection reply, 2 properties of the
 * node just added, 3 properties of every node after a load.
 */
int source = 0;

boolean start_update =false;

/**
 * Raised while send_serial or send_int writes, so serialEvent ignores input during a command.
 */
boolean stop_ser_event = false;

/**
 * Tip offset of the last joint, x then z, taken from the DH a and d fields by End_effector.
 */
float end_effector[] = new float[2];

int sec = 77;

/**
 * Current and previous frame's typed velocities; index 0 is the profiled field, index 2 the plain
 * one, and 1 and 3 are not read.
 */
float[] v_new = {0,0,0,0}, v_old = new float[4];

/**
 * Half width of every slider's range around its typed centre value.
 */
int slider_range = 10;

String s_path = "saves/";

/**
 * One transform for the base plus one per node; setup adds the base, Add appends one, Load appends
 * T, and Delete removes the last.
 */
ArrayList<Matrix> ML = new ArrayList<Matrix>();

double[][] identity = {{1,0,0,0},
			{0,1,0,0},
			{0,0,1,0},
			{0,0,0,1}};
Matrix Rx = new Matrix(identity);
Matrix Ry = new Matrix(identity);
Matrix Rz = new Matrix(identity);
Matrix Tran = new Matrix(identity);
Matrix T = new Matrix(identity);
Matrix temp = new Matrix(identity);
Matrix Co = new Matrix(identity);

/**
 * Sets up the camera, the base transform and the panel; the ML base entry must exist before Add,
 * which reads the last element.
 */
public void setup() {
  
  camera = new PeasyCam(this, 600);
  camera.setRotations(-1,0,0);
  camera.lookAt(8,-50,80);
  camera.setActive(true);
  ML.add(T);
  
  // initialize controlp5
  cp5 = new ControlP5(this);
  load_UI(cp5);
  // Auto drawing is off so draw can paint the panel itself inside the camera HUD, flat on screen
  // rather than in the 3D scene.
  cp5.setAutoDraw(false);
  
  // Stops a double click from resetting the view set above.
  camera.setResetOnDoubleClick(false);
  
}

/**
 * Runs every frame: scene first, then the panel in screen space, then keeps the velocity sliders
 * centred on their typed values.
 */
public void draw() {
  
    background(BG_cl.getColorValue());
    textSize(20);
    
    // World axes, 75 long with letter labels at 80, drawn off to one side of the base.
    pushMatrix();
    translate(-75,75); 
    stroke(255,0,0); line(0,0,0,75,0,0);
    fill(255,0,0); text("X",80,0,0);
    stroke(0,255,0); line(0,0,0,0,75,0);
    fill(0,255,0); text("Y",0,80,0);
    stroke(0,0,255); line(0,0,0,0,0,75);
    fill(0,0,255); text("Z",0,0,80);
    popMatrix();
    
    for(int j = 0;j<num_nodes;j++){
      stroke(250);
    }
    fill(50);
    // Flat 100 by 100 by 15 base plate under the robot.
    box(100,100,15);
    
    robot();
    
    noFill();noStroke();
    
    // With fill off the body of this 300-sided tube is invisible; only its two end rings, radius
    // 1000 and 500 above and below the origin, get drawn in black.
    drawCylinder(300, 1000, 1000);
    
    camera.beginHUD();
 
    cp5.draw();
    
    camera.endHUD();
    
    // Keeps last frame's values so a slider is only reset when its text actually changes.
    for(int j = 0;j<v_new.length;j++){
      v_old[j] = v_new[j];
    }
    
    v_new[0] = parseFloat(p_move.getText());
    v_new[2] = parseFloat(move.getText());
    
    // False only for NaN, which parseFloat gives for text that is not a number; the slider is then
    // left as it was.
    if(v_new[0] > 0 || v_new[0] <= 0){
      // Recentres the range every frame; typing 20 gives a range of 10 to 30.
      PVelocity_Slider.setRange((v_new[0]-slider_range) , (v_new[0]+slider_range));
      // Setting the value only on a change lets the user drag the slider within its range without
      // it snapping back each frame.
      if(v_new[0] != v_old[0]){
          PVelocity_Slider.setValue(v_new[0]);
      }
    }
    
    if(v_new[2] > 0 || v_new[2] <= 0){
      Velocity_Slider.setRange((v_new[2]-slider_range), (v_new[2]+slider_range));
      if(v_new[2] != v_old[2]){
          Velocity_Slider.setValue(v_new[2]);
      }
    }

}

/**
 * Builds every control once, from setup; controls named Add, Delete, Start and so on trigger the
 * methods of the same name below.
 */
public void load_UI(ControlP5 cp5){// this where you put all you UI code

    // Hidden button; its handler Serial_clear discards buffered serial input.
    cp5.addButton("Serial_clear").setPosition(500,10).setVisible(false).setSize(60,60);
    
    cp5.getTab("default").setLabel("Main").setSize(100,100);
    cp5.addTab("Settings").setColorBackground(color(0, 160, 100)).setColorLabel(color(255)).setColorActive(color(255,128,0)).setSize(100,100);
    cp5.addTab("Information").setColorBackground(color(0, 160, 100)).setColorLabel(color(255)).setColorActive(color(255,128,0)).setSize(100,100);
 
    // 3D Robot commands and parameter editing
    input = cp5.addGroup("Commands")
           .setPosition(20,50)
           .setBackgroundHeight(600)
           .setBackgroundColor(color(255, 50))
           .setWidth(230)
           .setVisible(true)
           .moveTo("default")
             ;
             
    cp5.addButton("Do_math").setPosition(120,10).setSize(45,45).setGroup(input);
    cp5.addButton("Halt").setPosition(175,10).setSize(45,100).setGroup(input);
    
    // main control
    start = cp5.addButton("Start").setPosition(10,10).setSize(100,100).setGroup(input);
    stop = cp5.addButton("Stop").setPosition(10,10+100+10).setSize(100,40).setGroup(input);
    reset_inc = cp5.addButton("Reset_Inc").setPosition(120,65).setSize(45,95).setGroup(input);
    cp5.addButton("Reset_err").setPosition(175,120).setSize(45,40).setGroup(input);
    
    // Overlay larger than the group and offset by -15 so it covers the whole group, including its
    // edges.
    block_input = cp5.addButton("Block_input").setPosition(-15,-15).setSize(260,630).setLabelVisible(false).setColorBackground(color(0,0,0,95)).setColorActive(color(0,0,0,95)).setColorForeground(color(0,0,0,95)).setGroup(input);
    
    // node selecter. 
    list = cp5.addListBox("Nodes")
           .setPosition(20, 170)
           .setSize(180, 30)
           .setItemHeight(25)
           .setBarHeight(30)
           .setColorActive(color(0, 150, 200))
           .setColorForeground(color(255, 100, 0))
           .setGroup(input)
           ;                                                                                                                       
                 
    // node properties, one altered shows in node selector 
    Group properties = cp5.addGroup("Properties")
           .setPosition(25,370)
           .setBackgroundHeight(170)
           .setBackgroundColor(color(255, 50))
           .setWidth(180)
           .setGroup(input)
           ;
     int pid_param = 45;
     cp5.addButton("Apply_Changes").setPosition(10+10,10).setSize(pid_param*3+5,pid_param).setGroup(properties);
     
     // These six fields mirror node_prop columns 6 to 11 for the selected node; controlEvent fills
     // them and Apply_Changes reads them back.
     P = cp5.addTextfield("P").setPosition(10,10+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     I = cp5.addTextfield("I").setPosition(10+55,10+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     D = cp5.addTextfield("D").setPosition(10+110,10+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     vel = cp5.addTextfield("Velocity").setPosition(10,10+45+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     accel = cp5.addTextfield("Acceleration").setPosition(10+55,10+45+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     point = cp5.addTextfield("Point").setPosition(10+110,10+45+60).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(properties);
     
     // Shows the link state that serialEvent sets from each received line.
     COM_warning = cp5.addTextarea("COM_state")
                  .setPosition(10,550)
                  .setSize(210,40)
                  .setFont(createFont("arial",18))
                  .setLineHeight(14)
                  .setColor(color(0))
                  .setColorBackground(color(150))
                  .setColorForeground(color(255,100))
                  .setText("      No connection")
                  .setGroup(input)
                  ;
   
   
   // DH parameters group:
   Group DH_para = cp5.addGroup("DH Parameters")
           .setPosition(60,60)
           .setBackgroundHeight(350)
           .setBackgroundColor(color(255, 50))
           .setWidth(180)
           .moveTo("Settings")
           ;
   // Values here feed Add for the next node and End_effector for the tip, not any existing node.
   DH_a = cp5.addTextfield("DH a").setPosition(10,10).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(DH_para).setText("0");
   DH_alpha = cp5.addTextfield("DH alpha").setPosition(10+55,10).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(DH_para).setText("0");
   DH_d = cp5.addTextfield("DH d").setPosition(10+110,10).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(DH_para).setText("0");
   
   pos_limit = cp5.addTextfield("+ limit").setPosition(10+110,10+45).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(DH_para).setText("45");
   neg_limit = cp5.addTextfield("- limit").setPosition(10,10+45).setSize(50,25).setFont(createFont("arial",18)).setColor(color(0)).setColorBackground(color(200)).setGroup(DH_para).setText("-45");
   
   // On, value 1, makes Add use 32768 ticks (the 15-bit label sits to its left); off uses 4096. It
   // starts on.
   bit_type = cp5.addToggle("Bit_type").setPosition(65,160).setSize(50,25).setValue(true).setMode(ControlP5.SWITCH).setLabelVisible(false).setGroup(DH_para);
   
   cp5.addTextlabel("15_bit").setText("15-bit").setPosition(10,160).setColorValue(color(0)).setFont(createFont("Georgia",16)).setGroup(DH_para);
   cp5.addTextlabel("12_bit").setText("12-bit").setPosition(115,160).setColorValue(color(0)).setFont(createFont("Georgia",16)).setGroup(DH_para);
   
   cp5.addButton("Add").setPosition(10,160+35).setSize(160,40).setGroup(DH_para);
   cp5.addButton("Delete").setPosition(10,245).setSize(160,40).setGroup(DH_para);
   cp5.addButton("End_effector").setPosition(10,245+50).setSize(160,40).setGroup(DH_para);
   
   block_DH = cp5.addButton("Block_DH").setPosition(-15,-15).setSize(210,380).setLabelVisible(false).setColorBackground(color(0,0,0,95)).setColorActive(color(0,0,0,95)).setColorForeground(color(0,0,0,95)).setGroup(DH_para);
   
   // Robot position and comand group:
   Group control = cp5.addGroup("Control")
           .setPosition(760,20)
           .setBackgroundHeight(360)
           .setBackgroundColor(color(255, 50))
           .setWidth(230)
           .moveTo("default")
           ;
           
    // Typed profiled velocity in degrees; draw centres the slider below on it and P_Move sends the
    // slider value.
    p_move = cp5.addTextfield("P_Velocity").setPosition(10,10).setSize(100,25).setFont(createFont("arial",18)).setText("0").setGroup(control);
    B_Pmove = cp5.addButton("P_Move").setPosition(10+120,10).setSize(90,30).setLock(true).setGroup(control);
    
    // Its range is reset every frame in draw to the typed value plus or minus slider_range.
    PVelocity_Slider = cp5.addSlider("Profiled_Velocity_Slider")
         .setPosition(10,50)
         .setSize(140,20)
         .setRange(-slider_range,slider_range)
         .setValue(0)
         .setCaptionLabel("")
         .setGroup(control)
         ;
    
    // P_Go_to centres the slider below on this value, and the slider's handler sends it.
    p_position = cp5.addTextfield("P_Position").setPosition(10,40+60).setSize(100,25).setFont(createFont("arial",18)).setText("0").setGroup(control);
    B_Pgoto = cp5.addButton("P_Go_to").setPosition(10+120,40+60).setSize(90,30).setLock(true).setGroup(control);
    
    PPosition_Slider = cp5.addSlider("Profiled_Position_Slider")
         .setPosition(10,140)
         .setSize(160,20)
         .setRange(-slider_range,slider_range)
         .setValue(0)
         .setCaptionLabel("")
         .setGroup(control)
         ;
     
      move = cp5.addTextfield("Velocity.").setPosition(10,190).setSize(100,25).setFont(createFont("arial",18)).setText("0").setGroup(control);
      B_move = cp5.addButton("Move").setPosition(10+120,190).setSize(90,30).setLock(true).setGroup(control);
      
      Velocity_Slider = cp5.addSlider("Velocity_Slider")
         .setPosition(10,230)
         .setSize(160,20)
         .setRange(-slider_range,slider_range)
         .setValue(0)
         .setCaptionLabel("")
         .setGroup(control)
         ;
         
      position = cp5.addTextfield("Position").setPosition(10,280).setSize(100,25).setFont(createFont("arial",18)).setText("0").setGroup(control);
      B_goto = cp5.addButton("Go_to").setPosition(10+120,280).setSize(90,30).setLock(true).setGroup(control);
      
      Position_Slider = cp5.addSlider("Position_Slider")
         .setPosition(10,320)
         .setSize(160,20)
         .setRange(-slider_range,slider_range)
         .setValue(0)
         .setCaptionLabel("")
         .setGroup(control)
         ;
         
      block_control = cp5.addButton("Block_control").setPosition(-15,-15).setSize(260,390).setLabelVisible(false).setColorBackground(color(0,0,0,95)).setColorActive(color(0,0,0,95)).setColorForeground(color(0,0,0,95)).setGroup(control);
    
     // Prompt shown until Connect hides it.
     Connect_msg = cp5.addTextlabel("label").setText("Please select a COM from the 'Seting' tab").setPosition(300,80).setColorValue(0xfffff000).setFont(createFont("Georgia",20)).moveTo("default");
     
     Group PID_error = cp5.addGroup("PID Error")
           .setPosition(width-170,20)
           .setBackgroundHeight(100)
           .setBackgroundColor(color(255, 50))
           .setWidth(150)
           .setVisible(false)
           .moveTo("default")
           ;
     PID_error_txt = cp5.addTextarea("txt")
                  .setPosition(10,10)
                  .setSize(130,40)
                  .setFont(createFont("arial",12))
                  .setLineHeight(14)
                  .setColor(color(128))
                  .setColorBackground(color(74,0,101))
                  .setColorForeground(color(255,100))
                  .setGroup(PID_error)
                  ;
      pid_param = 30;
      cp5.addButton("Reset_PID").setPosition(10,60).setSize(130,pid_param).setGroup(PID_error);
   
      // Robot colouring
      Group elem_color = cp5.addGroup("Colors")
           .setPosition(700,400)
           .setBackgroundHeight(180)
           .setWidth(280)
           .setBackgroundColor(color(255, 50))
           .moveTo("Settings")
           ;
      // Events are off for these pickers; draw and robot read their colours directly every frame.
      BG_cl = cp5.addColorPicker("BackGround").setPosition(10,10).setColorValue(color(120,120,120)).activateEvent(false).setGroup(elem_color);
      J_cl = cp5.addColorPicker("Joint Color").setPosition(10,90).setColorValue(color(255,20,20)).activateEvent(false).setGroup(elem_color);
      
      
      Group COM = cp5.addGroup("COM")
           .setWidth(280)
           .setPosition(700,75)
           .setBackgroundHeight(240)
           .setBackgroundColor(color(255, 50))
           .moveTo("Settings")
	   ;
      // Detect fills this list; each item's value is its index in Serial.list(), which Connect
      // uses to pick the port.
      COM_list = cp5.addListBox("COMs")
           .setPosition(20, 20)
           .setSize(160, 160)
           .setItemHeight(25)
           .setBarHeight(30)
           .setColorActive(color(0, 150, 200))
           .setColorForeground(color(255, 100, 0))
           .setGroup(COM)
           ;
      cp5.addButton("Detect").setPosition(210,20).setSize(50,50).setGroup(COM);
      cp5.addButton("Connect").setPosition(210,80).setSize(50,50).setGroup(COM);
      COM_status = cp5.addTextarea("COM_status")
          .setPosition(10,180)
          .setSize(260,40)
          .setFont(createFont("arial",20))
          .setLineHeight(14)
          .setColor(color(0))
          .setColorBackground(color(255,10,10))
          .setColorForeground(color(255,100))
          .setGroup(COM)
          .setText("         No connection")
          ;
      Group configuration = cp5.addGroup("configuration")
           .setPosition(60,470)
           .setBackgroundHeight(160)
           .setWidth(190)
           .setBackgroundColor(color(255, 50))
           .moveTo("Settings")
           ;
      cp5.addButton("Save").setPosition(10,10).setSize(75,50).setGroup(configuration);
      cp5.addButton("Load").setPosition(10+95,10).setSize(75,50).setGroup(configuration);
      // File name without extension; Save and Load use saves/<text>.xml, so the default is
      // saves/def.xml.
      SL_path = cp5.addTextfield("Path").setPosition(10,80).setSize(170,25).setFont(createFont("arial",18)).setText("def").setGroup(configuration);
      block_SL = cp5.addButton("Block_SL").setPosition(-15,-15).setSize(220,190).setLabelVisible(false).setColorBackground(color(0,0,0,95)).setColorActive(color(0,0,0,95)).setColorForeground(color(0,0,0,95)).setGroup(configuration);
            
      cp5.addButton("Image").setPosition(900,550).setImages(loadImage("logo.jpg"),loadImage("logo.jpg"),loadImage("logo.jpg")).updateSize().moveTo("Information");
      //information setup
      cp5.addTextarea("Load code to arduino").setPosition(10,50).setSize(800,200).setFont(createFont("Georgia",16)).setLineHeight(14).setColor(color(0)).setText("No connection").moveTo("Information").setText("First, you need to add our 01SMS Arduino Library.  To do this simple open your Arduino IDE. Go to Sketch>Import Library>Add Library Then browse to the folder where you unziped the 01Robot programme. There you will find a zip file named ZerooneSupermodified103.zip. Click on it and press OK");
      cp5.addTextarea("Load code to arduino2").setPosition(10,120).setSize(800,200).setFont(createFont("Georgia",16)).setLineHeight(14).setColor(color(0)).setText("No connection").moveTo("Information").setText("Now you need to burn our Arduino code on your device. Click File>Open and browse to the unziped folder again. There you will find a folder with the name Arduino in it. That folder will contain a .ino file. Open it and click upload");
      cp5.addTextarea("Load code to arduino3").setPosition(10,180).setSize(800,200).setFont(createFont("Georgia",16)).setLineHeight(14).setColor(color(0)).setText("No connection").moveTo("Information").setText("Now double click on the .exe file of the 01Robot programme and you are good to go!");
      cp5.addTextarea("Load code to arduino4").setPosition(10,210).setSize(800,200).setFont(createFont("Georgia",16)).setLineHeight(14).setColor(color(0)).setText("No connection").moveTo("Information").setText("Please consult the manual for extra information.");

}

/**
 * Appends one node built from the DH and limit fields, then asks the controller for its properties
 * and sends its limits. Needs an open port.
 */
public void Add(){
  num_nodes++;
  start_update = true;
  // The new node's list value is its 0-based index, one less than the label number.
  list.addItem("node " + num_nodes, num_nodes-1);
  if(num_nodes <= 5){
  // The list grows 25 pixels per node up to five nodes, e.g. 3 nodes give 30+75 = 105; past that
  // its height stays fixed.
  list.setSize(180,(30+(25*num_nodes)));
  }
  // Default row; columns 6 to 11 start as P 0, I 50, D 30 and 1 for velocity, acceleration and
  // point until the controller replies.
  node_prop = (float[][]) append(node_prop, new float[]{0,0,100,0,0,0,0,50,30,1,1,1});//P , I , D , Vel , Acc , Point , 
  node_DH = (float[][]) append(node_DH, new float[]{parseFloat(DH_a.getText()), parseFloat(DH_alpha.getText()), parseFloat(DH_d.getText()), 0});//a,alpha,d , angle
  node_limit = (float[][]) append(node_limit, new float[]{parseFloat(pos_limit.getText()), parseFloat(neg_limit.getText())});
  node_ticks = append(node_ticks, 0);
  // the gear ratio field is not created in the UI
  if(gear_ratio != null){
    gear_ratios = append(gear_ratios, parseInt(gear_ratio.getText()));
  }
  if(bit_type.getValue() == 1){bit_size = append(bit_size, 32768);}
  else{bit_size = append(bit_size, 4096);}


  // All angles here are 0 and the translation is empty, so each factor is the identity and T ends
  // up equal to the previous ML entry.
  double[][] rx = {{1,0,0,0},
                {0, cos(radians(0)), -sin(radians(0)),0},
                {0, sin(radians(0)), cos(radians(0)),0},
                {0,0,0,1}};
  double[][] ry = {{cos(radians(0)),0,sin(radians(0)),0},
                  {0,1,0,0},
                  {-sin(radians(0)),0,cos(radians(0)), 0},
                  {0,0,0,1}};
  double[][] rz = {{cos(radians(0)), -sin(radians(0)),0,0},
                  {sin(radians(0)),cos(radians(0)),0,0},
                  {0,0,1,0},
                  {0,0,0,1}};
  double[][] tran = {{1,0,0,0},
                    {0,1,0,0},
                    {0,0,1,0},
                    {0,0,0,1}};
  Rx = new Matrix(rx);
  Ry = new Matrix(ry);
  Rz = new Matrix(rz);
  Tran = new Matrix(tran);
  T = Tran.times(Rz.times(Ry.times(Rx)));
  temp = ML.get(ML.size()-1);
  T = temp.times(T);
  ML.add(T);
  
  // Old input is dropped and source set to 2 before the request, so the next line is read as this
  // node's five properties.
  myPort.clear();
  source = 2;
  myPort.write('C');
  // Bus id of the new node: for the first node, 1+7-1 = 7.
  myPort.write(num_nodes+starting_id-1);
  // Pauses give the controller time to answer before the next command.
  delay(50);
  setLimits(num_nodes+starting_id-1 , parseFloat(pos_limit.getText()), parseFloat(neg_limit.getText()));
  delay(200);


  
}

/**
 * Removes the most recently added node and tells the controller with a bare 'D'; does nothing with
 * no nodes.
 */
public void Delete(){
  if(num_nodes == 0){return;}
  list.removeItem("node " + num_nodes);
  // ML holds num_nodes+1 entries, so index num_nodes is its last.
  ML.remove(num_nodes);
  num_nodes--;
  if(num_nodes <= 5){list.setSize(180,(30+(25*num_nodes)));}
  float[][] temp_DH = new float[0][4];
  // Each loop copies every row except the last, removing the most recent node from the per-node
  // arrays, as shorten does for node_prop and node_ticks. gear_ratios is not shortened.
  for(int i = 0; i<node_DH.length-1;i++){
    temp_DH= (float[][]) append(temp_DH, new float[]{node_DH[i][0], node_DH[i][1], node_DH[i][2], node_DH[i][3]});
  }
  node_DH = temp_DH;
  float[][] temp_limit = new float[0][2];
  for(int i = 0; i<node_limit.length-1;i++){
    temp_limit= (float[][]) append(temp_limit, new float[]{node_limit[i][0], node_limit[i][1]});
  }
  node_limit = temp_limit;
  int[] temp_bit = new int[0];
  for(int i = 0; i<bit_size.length-1;i++){
    temp_bit= append(temp_bit, bit_size[i]);
  }
  bit_size = temp_bit;
  node_prop = (float[][]) shorten(node_prop);
  node_ticks = shorten(node_ticks);
  myPort.write('D');
  
}

/**
 * Reuses the DH a and d fields as the tip offset drawn and used by Do_math.
 */
public void End_effector(){
  end_effector[0] = parseFloat(DH_a.getText());
  end_effector[1] =  parseFloat(DH_d.getText());
}

public void Do_math(){
  // Chains each node's transforms as robot() draws them: translate x by a and z by d, rotate about
  // X by alpha and about Z by the joint angle. The end effector is then taken from the last frame.
  Co = new Matrix(identity);
  // For one node with a=100, alpha 0, d=0, angle 90 and tip (50,0): Rz turns (50,0,0) into
  // (0,50,0), then Tran moves it to (100,50,0).
  for(int j = 0;j<num_nodes;j++){
    double[][] tran = {{1,0,0,node_DH[j][0]},
                      {0,1,0,0},
                      {0,0,1,node_DH[j][2]},
                      {0,0,0,1}};
    double[][] rx = {{1,0,0,0},
                  {0, cos(radians(node_DH[j][1])), -sin(radians(node_DH[j][1])),0},
                  {0, sin(radians(node_DH[j][1])), cos(radians(node_DH[j][1])),0},
                  {0,0,0,1}};
    double[][] rz = {{cos(radians(node_DH[j][3])), -sin(radians(node_DH[j][3])),0,0},
                    {sin(radians(node_DH[j][3])),cos(radians(node_DH[j][3])),0,0},
                    {0,0,1,0},
                    {0,0,0,1}};
    Tran = new Matrix(tran);
    Rx = new Matrix(rx);
    Rz = new Matrix(rz);
    Co = Co.times(Tran.times(Rx.times(Rz)));
  }
  c_temp[0][0] = end_effector[0];
  c_temp[2][0] = end_effector[1];
  c_temp[3][0] = 1;
  Matrix tip = Co.times(new Matrix(c_temp));
  println("End effector: ", tip.get(0,0), tip.get(1,0), tip.get(2,0));
}

/**
 * Stores the typed values for the selected node and sends them to the controller as six packets
 * after an 'A'.
 */
public void Apply_Changes(){
  // The list value is the node's 0-based index given to addItem.
  int j = (int)list.getValue();
  node_prop[j][6] = parseFloat(P.getText());
  node_prop[j][7] = parseFloat(I.getText());
  node_prop[j][8] = parseFloat(D.getText());
  node_prop[j][9] = parseFloat(vel.getText());
  node_prop[j][10] = parseFloat(accel.getText());
  node_prop[j][11] = parseFloat(point.getText());
  
  int[] para = new int[6];
  // Velocity and acceleration are scaled from degrees to ticks, bit_size[j]/360 ticks a degree. The
  // three increments below are applied after scaling; they are not part of the value typed in.
  para[0] = parseInt(P.getText()); para[1] = parseInt(I.getText()); para[2] = parseInt(D.getText()); para[3] = parseInt((parseFloat(vel.getText())) * bit_size[j] / 360); para[4] = parseInt((parseFloat(accel.getText())) * bit_size[j] / 360); para[5] = parseInt(point.getText());
  para[3]++;
  para[4]++;
  para[5]++;
  myPort.write('A');
  // The node index goes in; send_serial adds starting_id to form the bus id.
  send_serial('P',j, para[0]);
  send_serial('I',j, para[1]);
  send_serial('D',j, para[2]);
  send_serial('V',j, para[3]);
  send_serial('C',j, para[4]);
  send_serial('O',j, para[5]);
}

/**
 * Starts motion: unlocks the four motion buttons, locks Reset_Inc, and covers the DH and save/load
 * groups so geometry can't change while running.
 */
public void Start(){
  myPort.write('S');
  reset_inc.setLock(true);
  B_Pmove.setLock(false);
  B_Pgoto.setLock(false);
  B_move.setLock(false);
  B_goto.setLock(false);
  block_DH.setVisible(true);
  block_SL.setVisible(true);
}

/**
 * Reverses everything Start changes.
 */
public void Stop(){
  myPort.write('T');
  reset_inc.setLock(false);
  B_Pmove.setLock(true);
  B_Pgoto.setLock(true);
  B_move.setLock(true);
  B_goto.setLock(true);
  block_DH.setVisible(false);
  block_SL.setVisible(false);
}

/**
 * Command letter followed by the node count as one byte.
 */
public void Reset_err(){
  myPort.write('R');
  myPort.write(num_nodes);
}

public void Reset_Inc(){
  myPort.write('N');
  myPort.write(num_nodes);
}


/**
 * Sends the profiled velocity slider's value in ticks for the selected node with command 'V'.
 */
public void P_Move(){
  int j = (int)list.getValue();
  // Same ticks-per-degree factor as Apply_Changes: with 12-bit nodes, 10 degrees becomes 113 ticks.
  int val = (int)(PVelocity_Slider.getValue() * bit_size[j] / 360);
  send_serial('V',j,val);
  println("Profiled Move: " ,val);
}

/**
 * Moves the slider rather than sending directly; the position goes out through
 * Profiled_Position_Slider, which controlP5 calls for this slider.
 */
public void P_Go_to(){
  
  float val = parseFloat(p_position.getText());
  
  PPosition_Slider.setRange((val-slider_range) , (val+slider_range));
  PPosition_Slider.setValue(val);
}

/**
 * Sends the slider value as a target in ticks with command 'P'; the guard skips it while no node,
 * and so no bit_size entry, exists. 45 degrees on a 15-bit node gives 4096.
 */
public void Profiled_Position_Slider(float value){
  if(num_nodes > 0){
    int j = (int)list.getValue();
    int val = (int)(value * bit_size[j] / 360);
    send_serial('P',j , val);
    println("Profiled Slider Go To: " ,val);
  }
}


/**
 * Same as P_Move but with the plain velocity slider and command 'M'.
 */
public void Move(){
  int j = (int)list.getValue();
  int val = (int)(Velocity_Slider.getValue() * bit_size[j] / 360);
  send_serial('M',j,val);
  println("Move: " ,val);
}

/**
 * Like P_Go_to; Position_Slider sends the value.
 */
public void Go_to(){
  
  float val = parseFloat(position.getText());
  
  Position_Slider.setRange((val-slider_range) , (val+slider_range));
  Position_Slider.setValue(val);
}

/**
 * Plain position target in ticks, command 'G'.
 */
public void Position_Slider(float value){
  if(num_nodes > 0){
    int j = (int)list.getValue();
    int val = (int)(value * bit_size[j] / 360);
    send_serial('G',j , val);
  }
}

public void Image(){
  
}

/**
 * Same form as Reset_err with letter 'H'.
 */
public void Halt(){
  myPort.write('H');
  myPort.write(num_nodes);
}

public void Reset_PID(){
  myPort.write('L');
  send_serial('L' , (int)list.getValue() , Pid);
  send_serial('L' , (int)list.getValue() , pId);
  send_serial('L' , (int)list.getValue() , piD);
}

/**
 * Appends every port name with its index as value; running it twice lists each port twice.
 */
public void Detect(){
for(int i=0;i<Serial.list().length;i++){
   COM_list.addItem(Serial.list()[i],i);    
}
  
}

/**
 * Opens the port chosen in COM_list at 115200 baud and announces starting_id. source is set to 1
 * first so the reply is checked for the value 88.
 */
public void Connect(){
  source = 1;
  // The list value is an index into Serial.list(), so the port list must not have changed since
  // Detect.
  myPort = new Serial(this, Serial.list()[(int)COM_list.getValue()], baud);
  myPort.write('I');
  myPort.write(starting_id);
  Connect_msg.setVisible(false);
  
  // With the port open the panels can be used, so all four overlays go.
  block_input.setVisible(false);
  block_control.setVisible(false);
  block_DH.setVisible(false);
  block_SL.setVisible(false);
  
}

/**
 * Writes the node geometry to saves/<Path>.xml: the date and node count as root attributes and one
 * node_N element per node, numbered from 1.
 */
public void Save(){
  XML tree = parseXML("<main></main>");
  
  String date = str(day())+"/"+str(month())+"/"+str(year());
  String NumOfNodes =str(num_nodes);
  
  tree.setString("date", date);
  tree.setString("Number_of_nodes", NumOfNodes);
  
  for(int j = 0;j<num_nodes;j++){
    
    String child = "node_"+str(j+1);
    XML nodeChild = tree.addChild(child);
    
    XML a = nodeChild.addChild("a");
    a.setContent(str(node_DH[j][0]));
    XML alpha = nodeChild.addChild("alpha");
    alpha.setContent(str(node_DH[j][1]));
    XML b = nodeChild.addChild("d");
    b.setContent(str(node_DH[j][2]));
    
    XML P_limit = nodeChild.addChild("pos_limit");
    P_limit.setContent(str(node_limit[j][0]));
    XML M_limit = nodeChild.addChild("neg_limit");
    M_limit.setContent(str(node_limit[j][1]));
    
    XML bit_type = nodeChild.addChild("bit_type");
    // Stores the tick count, 32768 or 4096, not the toggle state; Load reads it straight into
    // bit_size.
    bit_type.setContent(str(bit_size[j]));

    }
  
  String save_path = s_path+(SL_path.getText())+".xml";
  
  saveXML(tree, save_path);

  
}


/**
 * Reads node_1 up to node_<Number_of_nodes> from the file, appends them with default properties
 * and angle 0, then asks the controller for every node's properties and resends every limit.
 */
public void Load(){
  
  String path = s_path+(SL_path.getText())+".xml";
  XML tree = loadXML(path); 
  
  // Loaded nodes are appended after any existing ones.
  int temp_num_nodes = parseInt(tree.getString("Number_of_nodes"));
  
  for(int j = 0;j<temp_num_nodes;j++){
    String child = "node_"+str(j+1);
    XML nodeChild = tree.getChild(child);
    XML a = nodeChild.getChild("a");
    XML alpha = nodeChild.getChild("alpha");
    XML d  = nodeChild.getChild("d");
    XML pos_limit = nodeChild.getChild("pos_limit");
    XML neg_limit = nodeChild.getChild("neg_limit");
    XML bit_type = nodeChild.getChild("bit_type");
    
    node_DH = (float[][]) append(node_DH, new float[]{parseFloat(a.getContent()),parseFloat(alpha.getContent()),parseFloat(d.getContent()), 0});
    
    node_limit = (float[][]) append(node_limit, new float[]{parseFloat(pos_limit.getContent()),parseFloat(neg_limit.getContent())});
  
    node_prop = (float[][]) append(node_prop, new float[]{0,0,100,0,0,0,0,50,30,1,1,1});//P , I , D , Vel , Acc , Point , 
    
    node_ticks = append(node_ticks, 0);
    
    bit_size = append(bit_size, parseInt(bit_type.getContent()));
    
    // Label number and value follow the running count, so loaded nodes continue the existing
    // numbering.
    list.addItem("node " + (num_nodes+1), num_nodes);
    ML.add(T);
    num_nodes++;
    if(num_nodes <= 5){list.setSize(180,(30+(25*num_nodes)));}
    //load node at a time
   delay(30); 
  }
  
  start_update = true;
  
  myPort.clear();
  // Mode 3 expects one reply of five tab-separated values per node, for all nodes including ones
  // present before the load.
  source = 3;
  myPort.write('U');
  myPort.write(num_nodes);
  delay(100);
  for(int j = 0;j<num_nodes;j++){
    delay(50);
    // Limits go to every node, earlier ones too, with bus ids from starting_id up.
    setLimits(j+starting_id , node_limit[j][0] , node_limit[j][1]);
  }

  
}


/**
 * Only selections in the node list matter here; the selected node's stored values are copied into
 * the six property fields.
 */
public void controlEvent(ControlEvent theEvent) {//list

  if (theEvent.isFrom(list)) {
    // Only list values below num_nodes index the property rows.
    if((int)list.getValue() < num_nodes){
      println("list is",(int)list.getValue());
      
      int j = (int)list.getValue();
      P.setText(str(node_prop[j][6]));
      I.setText(str(node_prop[j][7])); 
      D.setText(str(node_prop[j][8]));
      vel.setText(str(node_prop[j][9]));
      accel.setText(str(node_prop[j][10])); 
      point.setText(str(node_prop[j][11])); 
      
     }
  }

}




/**
 * Preset camera views, all looking at the same point from distance 666; space restores the setup
 * rotation.
 */
public void keyPressed(){
  if(key == ' '){
  camera.setRotations(-1.00,0,0);
  camera.lookAt(8,-50,80);
  camera.setDistance(666);
  }
  else if(key == 'z'){
    camera.setRotations(0,0,0);
    camera.lookAt(8,-50,80);
    camera.setDistance(666);
  }
  else if(key == 'y'){
    camera.setRotations(-1.68f,-0.08f,0);
    camera.lookAt(8,-50,80);
    camera.setDistance(666);
  }
  else if(key == 'x'){
    camera.setRotations(-1.57f,1.57f,0);
    camera.lookAt(8,-50,80);
    camera.setDistance(666);
  }
}




/**
 * Processing calls this as serial data arrives. readStringUntil gives null until a whole line
 * ending in a newline is buffered, so partial lines wait for later calls.
 */
public void serialEvent(Serial myPort){
  if(!stop_ser_event){
      String inString = myPort.readStringUntil('\n');
      if (inString != null){
      println(inString);
      String inString2 = trim(inString);
      // Tab-separated integer fields of the trimmed line.
      int[] inputArray = parseInt(split(inString2, '\t'));
      
      // The appended 'O' makes charAt(2) exist for short lines; "5\n" becomes "5\nO", whose third
      // character is 'O', so a one-character line counts as a warning.
      inString = inString + 'O';
        
    if((inString.charAt(2) == 'm') || (inString.charAt(2) == 'O')){
      COM_warning.setText("Connection: Warning");
      COM_warning.setFont(createFont("arial",18));
      COM_warning.setColorBackground(color(250,10,10));
    }
    else if(((inString.charAt(0) == '-') || ((inString.charAt(0) >= '0') && (inString.charAt(0) <= '9')))){
      COM_warning.setText("     Connection: OK");
      COM_warning.setFont(createFont("arial",16));
      COM_warning.setColorBackground(color(10,250,10));
    }
      
    if(source == 0){
        // Field i is node i's position in ticks; 8192 on a 15-bit node becomes 90 degrees.
        for(int i = 0; i<inputArray.length; i++){
          node_ticks[i] = inputArray[i];
          // Converts ticks to a joint angle in degrees. Having more fields than nodes overruns
          // node_ticks.
          node_DH[i][3] = inputArray[i]*360.0f/bit_size[i];
          }
      }
      else if(source == 1 && inputArray[0] == 88){
        COM_status.setText("    Connection was successful");
        COM_status.setFont(createFont("arial",16));
        COM_status.setColorBackground(color(10,250,10));
      }
      else if(source == 2){
        // Needs at least five fields; the first three must exceed 1 to count as a valid reply.
        if((inputArray[0] > 1) && (inputArray[1] > 1) &&(inputArray[2] > 1)){//check for right communication
          node_prop[num_nodes-1][6] = inputArray[0];
          node_prop[num_nodes-1][7] = inputArray[1]; 
          node_prop[num_nodes-1][8] = inputArray[2];
          // Velocity and acceleration come back in ticks and are stored in degrees, the reverse of
          // Apply_Changes.
          node_prop[num_nodes-1][9] = inputArray[3]*360.0f/bit_size[num_nodes-1];
          node_prop[num_nodes-1][10] = inputArray[4]*360.0f/bit_size[num_nodes-1];
          PID_error_txt.setText("No error with property loading :-)");
          PID_error_txt.setColorBackground(color(80,255,80));
          PID_error_txt.setColor(color(0));
        }
        else{
          PID_error_txt.setText("Error with property loading");
          PID_error_txt.setColorBackground(color(255,80,80));
          PID_error_txt.setColor(color(255));
        }
      }
      else if(source == 3){
        int temp_five = 0;
        // Node k's five values start at field 5*k, so two nodes need ten fields.
        for(int k = 0; k<num_nodes ; k++){
          node_prop[k][6] = inputArray[0+temp_five];
          node_prop[k][7] = inputArray[1+temp_five]; 
          node_prop[k][8] = inputArray[2+temp_five];
          node_prop[k][9] = inputArray[3+temp_five]*360.0f/bit_size[k];
          node_prop[k][10] = inputArray[4+temp_five]*360.0f/bit_size[k];
          temp_five+=5;
        }
      }
      
    // Any line reaching here ends the reply mode, so only the first line after a command is read
    // as its answer and later lines as positions.
    source = 0;
    }
  }
}


public void Serial_clear(){
myPort.clear();
}

public int prosthese (int a, int b){
  return a+b;
}

/**
 * Prints the first three columns of each of the num_nodes rows with no separator between values.
 */
public void print_array(float[][] pin){
 println("in function");
  for(int i = 0; i < num_nodes; i++){
    for(int j = 0; j < 3; j++){
      print(pin[i][j]);
    }
    println();
  }
}



/**
 * For each node, rebuilds its frame from the base by applying the transforms of nodes 0 to i, then
 * draws the joint cylinder, its axes and its two limit lines.
 */
public void robot(){
  for (int i = 0; i < num_nodes; i++) { 
      pushMatrix();
      int k=0;
      // The do-while applies node 0 even when i is 0; each link line runs from the current origin
      // to (a, 0, d) before moving there, so earlier links are redrawn for every later node.
      do {
          stroke(250);
          strokeWeight(8);
          line(0, 0, 0, node_DH[k][0],0, node_DH[k][2]);
          translate(node_DH[k][0], 0);
          translate(0, 0, node_DH[k][2]);
          rotateX( radians(node_DH[k][1]));
            rotateZ(radians(node_DH[k][3]));
          k++;
      } while (k <= i);
      
      // Only the last joint gets the green tip line to end_effector.
      if(i == (num_nodes-1)){
        stroke(0, 190, 0);
        strokeWeight(10);
        line(0,0,0, end_effector[0],0, end_effector[1]);
        stroke(250);
      }
    strokeWeight(1);
    fill(J_cl.getColorValue());
    noStroke();
    drawCylinder(30, 15, 30);
  
    stroke(255, 0, 0);
    line(0, 0, 0, origin_size, 0, 0);
    stroke(0, 255, 0);
    line(0, 0, 0, 0, origin_size, 0);
    stroke(0, 0, 255);
    line(0, 0, 0, 0, 0, origin_size);
    
    rotateZ( -radians(node_DH[i][3]));
    rotateZ( radians(node_limit[i][0]));
    stroke(0);
    line(0, 0, 0, origin_size + 20, 0, 0);
    
    rotateZ(-radians(node_limit[i][0]));
    rotateZ(radians(node_limit[i][1]));
    line(0, 0, 0, origin_size + 20, 0, 0);
    
    popMatrix();
    noFill();
    noStroke();
  }
  
}

/**
 * Sets the parse mode to the connection check without sending anything.
 */
public void getRobotPosition(){
  source = 1;
}


/**
 * Sends 'W', the bus id, then both limits as ticks through send_int.
 */
public void setLimits(int id, float pos_limit, float neg_limit){
  myPort.write('W');
  myPort.write(id);
  // Always scales by 32768 ticks a turn, whatever the node's bit_size; 45 gives 45*32768/360 =
  // 4096 and -45 gives -4096. Integer division truncates toward zero.
  int pLimit = (((int)(pos_limit*32768)) / (360));
  send_int(pLimit);
  int nLimit = (((int)(neg_limit*32768)) / (360));
  send_int(nLimit);
  println("pos limit", pLimit ,  "neg limit", nLimit);
  println();
}

/**
 * Tube centred on the origin along Z with sides segments; callers set the fill, while this sets
 * the stroke to black for the caps and turns it off for the body.
 */
public void drawCylinder(int sides, float r, float h) {
  float angle = 360.0f / sides;
  float halfHeight = h / 2;
  stroke(0);
  // draw top of the tube
  beginShape();
  for (int i = 0; i < sides; i++) {
    float x = cos( radians( i * angle ) ) * r;
    float y = sin( radians( i * angle ) ) * r;
    vertex( x, y, -halfHeight);
  }
  endShape(CLOSE);

  // draw bottom of the tube
  beginShape();
  for (int i = 0; i < sides; i++) {
    float x = cos( radians( i * angle ) ) * r;
    float y = sin( radians( i * angle ) ) * r;
    vertex( x, y, halfHeight);
  }
  endShape(CLOSE);
  noStroke();
  // draw body
  beginShape(TRIANGLE_STRIP);
  // sides+1 steps so the last pair repeats the first at 360 degrees and closes the seam.
  for (int i = 0; i < sides + 1; i++) {
    float x = cos( radians( i * angle ) ) * r;
    float y = sin( radians( i * angle ) ) * r;
    vertex( x, y, halfHeight);
    vertex( x, y, -halfHeight);
  }
  endShape(CLOSE);
}

/**
 * Sends one 5-byte packet: command letter, bus id, sign byte, then the high and low bytes of the
 * value's magnitude. Takes at least 100 ms.
 */
public void send_serial(char a, int id,int val){


  // Incoming data is ignored and pending input discarded so replies don't mix with the command
  // being sent.
  stop_ser_event = true;
  myPort.clear();
  byte MSB;
  byte LSB;
  // Bits 24 to 30 of val; for negative values of ordinary size they are all set, giving 0x7F, and
  // for small positive values 0.
  byte sign = (byte)((val&0x7F000000)>>24); 
  
  // Negative values go out as magnitude: the low 16 bits of -val.
  if(sign == 0x7F){
    // -4096 goes out as sign 0x7F, MSB 0x10, LSB 0x00; 8193 as sign 0, MSB 0x20, LSB 0x01.
    MSB = (byte)((-val&0xFF00)>>8);
    LSB = (byte)(-val&0xFF);
  }
  else{
    MSB = (byte)((val&0xFF00)>>8);
    LSB = (byte)(val&0xFF);
  }
  // Turns the 0-based node index into the controller's bus id.
  id = starting_id + id;
  
  myPort.write(a);
  myPort.write(id);
  myPort.write(sign);
  myPort.write(MSB);
  myPort.write(LSB);
  delay(100);
  stop_ser_event = false;
}

/**
 * Same encoding as send_serial without the letter, id or clear, and with the sign reduced to 1 for
 * negative and 0 otherwise; -4096 becomes 1, 0x10, 0x00.
 */
public void send_int(int val){

  stop_ser_event = true;
  byte MSB;
  byte LSB;
  byte sign = (byte)((val&0x7F000000)>>24);
  
  if(sign == 0x7F){
    MSB = (byte)((-val&0xFF00)>>8);
    LSB = (byte)(-val&0xFF);
    sign = 1;
  }
  else{
    MSB = (byte)((val&0xFF00)>>8);
    LSB = (byte)(val&0xFF);
    sign = 0;
  }
  myPort.write(sign);
  myPort.write(MSB);
  myPort.write(LSB);
  delay(100);
  stop_ser_event = false;
}
  /**
   * The P3D renderer is needed for the PeasyCam view and the 3D drawing calls.
   */
  public void settings() {  size(1024, 680,P3D); smooth(); }
  /**
   * Launches the sketch by its class name, passing any extra arguments on to PApplet.main.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "UI_main_5_7" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
